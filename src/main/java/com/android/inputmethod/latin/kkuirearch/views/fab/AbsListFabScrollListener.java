/*
 * Decides from list scroll events whether a floating action button should show or hide.
 * onScrollStateChanged loads the pixel threshold. onScroll estimates the scroll offset from the
 * top child and compares it with the stored anchor, then calls the callback's hide when the offset
 * grew and show when it shrank. Until the first state change the threshold field is 0, so any
 * offset change counts.
 */
package com.android.inputmethod.latin.kkuirearch.views.fab;

import android.view.View;
import android.widget.AbsListView;

import emoji.keyboard.emoticonkeyboard.R;

public abstract class AbsListFabScrollListener implements AbsListView.OnScrollListener {

    /**
     * Without a callback, onScroll only stores the list and changes no offset state.
     */
    private FabScrollCallback callback;
    /**
     * Public, so callers can set the reference offset that movements are measured from.
     */
    public int anchorOffset;
    private int previousFirstVisible;
    private int previousOffset;
    private AbsListView listView;
    private int minSignificantScroll;

    public AbsListFabScrollListener() { }

    public AbsListFabScrollListener(FabScrollCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        minSignificantScroll = view.getContext().getResources().getDimensionPixelOffset(R.dimen.fab_min_significant_scroll);
    }

    @Override
    public void onScroll(AbsListView view, final int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        boolean topWasChanged;
        boolean significantDelta;

        listView = view;
        int currentOffset = 0;
        if (listView != null) {
            if (listView.getChildAt(0) != null) {
                View topChild = listView.getChildAt(0);
                // This assumes all rows have equal height. For example, position 3, height 50 and
                // top -20 give 3*50+20 = 170 px. The value stays 0 when the list has no child.
                currentOffset = listView.getFirstVisiblePosition() * topChild.getHeight() - topChild.getTop();
            }
        }

        if (callback != null) {
            // True when the first visible position matches the previous event's, so an event that
            // changes the top row only updates previousFirstVisible and skips the threshold check.
            topWasChanged = (firstVisibleItem == previousFirstVisible);
            previousFirstVisible = firstVisibleItem;

            if (topWasChanged) {
                // Example with a 24 px threshold: anchor 100 and current 170 differ by 70, so the
                // anchor moves to 170 and the direction is judged. A difference of 24 or less does
                // nothing.
                significantDelta = Math.abs(anchorOffset - currentOffset) > minSignificantScroll;

                if (significantDelta) {
                    anchorOffset = currentOffset;
                }
                if (significantDelta) {
                    boolean down = currentOffset > previousOffset;
                    previousOffset = currentOffset;
                    if (down) {
                        callback.hide();
                    } else {
                        callback.show();
                    }
                }
            }
        }
    }
}
