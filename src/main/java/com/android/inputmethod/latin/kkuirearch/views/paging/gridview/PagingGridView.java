/*
 * Lists rows with a LoadingView footer and its own scroll listener, which calls onLoadMoreItems
 * once when the footer comes into view. The loading flag on the footer blocks further calls until
 * setHasMoreItems reports that the page arrived. hasMoreItems starts false, so nothing loads until
 * the caller sets it true.
 */
package com.android.inputmethod.latin.kkuirearch.views.paging.gridview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.AbsListView;
import android.widget.ListView;

/**
 * A list of grid rows (the adapter packs the items of a row) that asks its listener for the next
 * page when the user scrolls to its end, with a LoadingView footer showing the progress.
 */
public class PagingGridView extends ListView {

    public interface PagingableListener {
        void onLoadMoreItems();
    }

    private final LoadingView loadingView;
    private PagingableListener pagingableListener;
    private boolean hasMoreItems;

    public PagingGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
        loadingView = new LoadingView(context);
        // Added in the constructor, before any adapter is set, which older ListView versions
        // require for footers.
        addFooterView(loadingView);
        // A ListView holds one scroll listener; calling setOnScrollListener again replaces this
        // one and paging stops.
        setOnScrollListener(new OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // totalItemCount counts the footer, so the test passes once the footer is visible:
                // first item 10 plus 6 visible reaches a total of 16. isLoading is set at once
                // because onScroll fires many times during one scroll.
                if (hasMoreItems && !loadingView.isLoading && pagingableListener != null && totalItemCount > 0
                        && firstVisibleItem + visibleItemCount >= totalItemCount) {
                    loadingView.isLoading = true;
                    loadingView.showProgress();
                    pagingableListener.onLoadMoreItems();
                }
            }
        });
    }

    public LoadingView getLoadingView() {
        return loadingView;
    }

    public void setPagingableListener(PagingableListener listener) {
        pagingableListener = listener;
    }

    /**
     * Ends the loading of a page: with more items the next scroll to the end asks for the next
     * page, without it the footer shows the end of the list.
     */
    public void setHasMoreItems(boolean hasMoreItems) {
        this.hasMoreItems = hasMoreItems;
        loadingView.isLoading = false;
        // With more items the footer is left as it is.
        if (!hasMoreItems) {
            loadingView.show(loadingView.endView);
        }
    }
}
