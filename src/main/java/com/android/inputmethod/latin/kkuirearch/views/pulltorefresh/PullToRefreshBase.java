/*
 * Wraps one scrolling view of type T in the pull frame: the subclass builds the view from the same
 * layout attributes, the constructor installs it as the frame's content, and an adapter maps the
 * frame's edge callbacks onto a two-method listener.
 */
package com.android.inputmethod.latin.kkuirearch.views.pulltorefresh;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/**
 * A pull-to-refresh frame around a scrolling view of type T that it makes from the layout's
 * attributes.
 */
public abstract class PullToRefreshBase<T extends View> extends PullToRefreshView {

    public interface OnRefreshListener {
        /**
         * Pulled up at the bottom of the content.
         */
        void onRefresh();

        /**
         * Pulled down at the top of the content.
         */
        void onLoadMore();
    }

    private final T refreshableView;

    public PullToRefreshBase(Context context, AttributeSet attrs) {
        super(context, attrs);
        // createRefreshableView runs inside this constructor, before any field of the subclass is
        // set, so an implementation may rely only on its arguments.
        refreshableView = createRefreshableView(context, attrs);
        // The view takes the layout attributes too: the id stays with this frame, the padding with the view.
        refreshableView.setId(NO_ID);
        setPadding(0, 0, 0, 0);
        setContent(refreshableView);
    }

    protected abstract T createRefreshableView(Context context, AttributeSet attrs);

    public T getRefreshableView() {
        return refreshableView;
    }

    /**
     * A pull up at the bottom calls onRefresh and a pull down at the top calls onLoadMore;
     * listener must not be null, since the adapter calls it without a check.
     */
    public void setOnRefreshListener(final OnRefreshListener listener) {
        setOnRefreshListener(new PullToRefreshView.OnRefreshListener() {
            @Override
            public void onPullUpToRefresh() {
                listener.onRefresh();
            }

            @Override
            public void onPullDownToRefresh() {
                listener.onLoadMore();
            }
        });
    }
}
