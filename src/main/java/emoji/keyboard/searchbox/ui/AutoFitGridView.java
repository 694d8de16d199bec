/*
 * Lets a grid inside a scrolling parent measure all its rows instead of about one, by swapping an
 * unspecified height for a large AT_MOST bound.
 */
package emoji.keyboard.searchbox.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

/**
 * A grid that, inside a scrolling parent, grows to show all its rows.
 */
public class AutoFitGridView extends GridView {

    public AutoFitGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.UNSPECIFIED) {
            // The shift by two is needed because MeasureSpec keeps the mode in the top two bits,
            // so a larger size would spill into them.
            heightMeasureSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
