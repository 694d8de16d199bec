/*
 * Fills a LinearLayout with one child per adapter item and rebuilds all children whenever the
 * adapter reports a change. setAdapter moves the observer from the old adapter to the new one and
 * then lays out at once, so the children match the adapter that was set last.
 */
package com.miriria.widget;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

public class EasyLinearLayout extends LinearLayout {

    EasyBaseAdapter mAdapter;

    public EasyLinearLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs);
    }

    public EasyLinearLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public void setAdapter(EasyBaseAdapter adapter) {
        if (mAdapter != null) {
            mAdapter.unregisterDataSetObserver(mObserver);
        }
        mAdapter = adapter;
        if (mAdapter != null) {
            mAdapter.registerDataSetObserver(mObserver);
        }
        onLayoutPager();
    }
    private DataSetObserver mObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            onLayoutPager();
        }

        @Override
        public void onInvalidated() {
        };
    };

    void onLayoutPager() {
        // Everything is removed first, so each change rebuilds from scratch; a null adapter leaves
        // the layout empty.
        removeAllViews();
        if (mAdapter != null) {
            int count = mAdapter.getCount();
            for (int i = 0; i < count; i++) {
                addItem(mAdapter.getView(i, this));
            }
        }
    }

    void addItem(View child) {
        addView(child);
    }

}
