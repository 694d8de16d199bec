/*
 * Supplies the grid for the pull frame and reports when the grid sits at either end, so pulls
 * start only there.
 */
package com.android.inputmethod.latin.kkuirearch.views.pulltorefresh;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.GridView;

/**
 * A pull-to-refresh GridView; the grid takes its attributes, such as the number of columns,
 * from the layout.
 */
public class PullToRefreshGridView extends PullToRefreshBase<GridView> {

    public PullToRefreshGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected GridView createRefreshableView(Context context, AttributeSet attrs) {
        return new GridView(context, attrs);
    }

    @Override
    protected boolean isReadyForPullDown() {
        GridView grid = getRefreshableView();
        View first = grid.getChildAt(0);
        // An empty grid counts as at the top; otherwise the first item must be shown with its top
        // not above the top padding, so a first row scrolled up by 3 px fails.
        return first == null || grid.getFirstVisiblePosition() == 0 && first.getTop() >= grid.getPaddingTop();
    }

    @Override
    protected boolean isReadyForPullUp() {
        GridView grid = getRefreshableView();
        // With no children the index is -1 and getChildAt gives null, which counts as at the
        // bottom; otherwise the last item must be shown with its bottom inside the bottom padding.
        View last = grid.getChildAt(grid.getChildCount() - 1);
        return last == null || grid.getLastVisiblePosition() == grid.getCount() - 1
                && last.getBottom() <= grid.getHeight() - grid.getPaddingBottom();
    }
}
