/*
 * Makes the same show or hide decision as the list listener, but for a RecyclerView, taking the
 * first visible position from its LinearLayoutManager. onScrollStateChanged reloads the threshold.
 * onScrolled stores the view in a field that getFirstVisiblePosition then reads, and estimates the
 * offset. When the top row stayed put and the offset moved past the threshold from the anchor, it
 * calls hide for a larger offset and show for a smaller one. Both callbacks are final, so
 * subclasses cannot replace them.
 */
package com.android.inputmethod.latin.kkuirearch.views.fab;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import emoji.keyboard.emoticonkeyboard.R;

public abstract class RecyclerFabScrollListener extends RecyclerView.OnScrollListener {

    private FabScrollCallback callback;
    public int anchorOffset;
    private int previousFirstVisible;
    private int previousOffset;
    private int minSignificantScroll;
    /**
     * Set on each onScrolled before getFirstVisiblePosition reads it; null until the first scroll
     * event.
     */
    private RecyclerView recyclerView;

    public RecyclerFabScrollListener() { }

    public RecyclerFabScrollListener(FabScrollCallback callback) {
        this.callback = callback;
    }

    @Override
    public final void onScrollStateChanged(RecyclerView recyclerView, int newState) {
        super.onScrollStateChanged(recyclerView, newState);
        minSignificantScroll = recyclerView.getContext().getResources().getDimensionPixelOffset(R.dimen.fab_min_significant_scroll);
    }

    @Override
    public final void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        super.onScrolled(recyclerView, dx, dy);

        boolean topWasChanged;
        boolean significantDelta;

        this.recyclerView = recyclerView;
        int currentOffset = 0;
        if (this.recyclerView != null) {
            if (this.recyclerView.getChildAt(0) != null) {
                View topChild = this.recyclerView.getChildAt(0);
                // Rows are treated as equal height: position 2, height 80 and top -30 give 2*80+30
                // = 190 px.
                currentOffset = getFirstVisiblePosition() * topChild.getHeight()
                        - topChild.getTop();
            }
        }
        if (callback != null) {
            int firstVisibleItem = getFirstVisiblePosition();
            // Same rule as the list version: the threshold check runs only when the first visible
            // position equals the one from the previous event.
            topWasChanged = (firstVisibleItem == previousFirstVisible);
            previousFirstVisible = firstVisibleItem;
            if (topWasChanged) {
                significantDelta = Math.abs(anchorOffset - currentOffset) > minSignificantScroll;

                if (significantDelta) {
                    anchorOffset = currentOffset;
                }
                if (significantDelta) {
                    // previousOffset changes only on significant moves, so small steps in between
                    // never flip the direction.
                    boolean down = currentOffset > previousOffset;
                    previousOffset = currentOffset;

                    if(down) {
                        callback.hide();
                    } else {
                        callback.show();
                    }
                }
            }
        }
    }

    /**
     * 本メソッドを利用するにはLinearLayoutManagerが必要
     * @throws IllegalStateException
     *  本メソッドを実行する前にLayoutManagerの設定が必須
     * @throws RuntimeException
     *  LinearLayoutManager以外は未対応
     */
    private int getFirstVisiblePosition(){

        // The exceptions below propagate out of onScrolled. A RecyclerView without a
        // LinearLayoutManager therefore fails on its first scroll event that has a child or a
        // callback.
        RecyclerView.LayoutManager manager = recyclerView.getLayoutManager();
        int firstVisiblePosition;

        if( manager == null ) {
            throw new IllegalStateException("Your RecyclerView does not have a LayoutManager.");
        }

        if( manager instanceof LinearLayoutManager ){
            firstVisiblePosition = ((LinearLayoutManager) manager).findFirstVisibleItemPosition();
        } else {
            throw new RuntimeException("Currently only LinearLayoutManager is supported for the RecyclerView.");
        }
        return firstVisiblePosition;

    }
}
