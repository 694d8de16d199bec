/*
 * Keeps the list of data set observers for an adapter whose subclasses supply the item count and
 * the views; notifyDataSetChanged calls onChanged on each registered observer.
 */
package com.miriria.widget;

import android.database.DataSetObservable;
import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;

/**
 * The adapter of an EasyLinearLayout: it makes one view for each item, and tells the layout to
 * rebuild them when its data changes.
 */
public abstract class EasyBaseAdapter {

    /**
     * Registering an observer twice throws, and so does unregistering one that was never
     * registered.
     */
    private final DataSetObservable dataSetObservable = new DataSetObservable();

    public abstract int getCount();

    public abstract View getView(int position, ViewGroup parent);

    public void registerDataSetObserver(DataSetObserver observer) {
        dataSetObservable.registerObserver(observer);
    }

    public void unregisterDataSetObserver(DataSetObserver observer) {
        dataSetObservable.unregisterObserver(observer);
    }

    public void notifyDataSetChanged() {
        dataSetObservable.notifyChanged();
    }
}
