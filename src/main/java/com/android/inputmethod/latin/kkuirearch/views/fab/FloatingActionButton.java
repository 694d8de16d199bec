/*
 * A labelled button that FabScrollCallback callers hide and show by animating its vertical
 * translation.
 */
package com.android.inputmethod.latin.kkuirearch.views.fab;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.Button;

/**
 * The floating button of a page, with a short label. As a FabScrollCallback it slides off the
 * bottom of the screen while the list scrolls down and comes back when it scrolls up.
 */
public class FloatingActionButton extends Button implements FabScrollCallback {

    public FloatingActionButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void show() {
        // Returns to its laid-out place; a new animate() call takes over any running translation.
        animate().translationY(0);
    }

    @Override
    public void hide() {
        // Moving down by its height plus its bottom margin takes it fully past the bottom edge:
        // height 56 with margin 16 moves it 72. Without margin params, only the height is used.
        int bottomMargin = getLayoutParams() instanceof ViewGroup.MarginLayoutParams
                ? ((ViewGroup.MarginLayoutParams) getLayoutParams()).bottomMargin : 0;
        animate().translationY(getHeight() + bottomMargin);
    }
}
