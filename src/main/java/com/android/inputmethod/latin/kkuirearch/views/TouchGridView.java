/*
 * Adds an empty-space tap callback to GridView: on each ACTION_UP whose point maps to no item, the
 * registered listener is told first, then the event always goes on to GridView's own handling.
 */
package com.android.inputmethod.latin.kkuirearch.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.GridView;

/**
 * GridView that tells its OnNoItemClickListener of a tap on empty space, where no item is.
 */
public class TouchGridView extends GridView {
    private OnNoItemClickListener noItemClickListener;

    public TouchGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TouchGridView(Context context) {
        super(context);
    }

    public TouchGridView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setOnNoItemClickListener(OnNoItemClickListener listener) {
        this.noItemClickListener = listener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // pointToPosition returns INVALID_POSITION for gaps between cells and for the area past
        // the last item, so taps there count as empty-space taps.
        if (event.getActionMasked() == MotionEvent.ACTION_UP && noItemClickListener != null
                && pointToPosition((int) event.getX(), (int) event.getY()) == INVALID_POSITION) {
            noItemClickListener.onNoItemClick();
        }
        // Always delegated, so scrolling and item clicks behave as in a plain GridView.
        return super.onTouchEvent(event);
    }

    public interface OnNoItemClickListener {
        void onNoItemClick();
    }

}
