package com.android.inputmethod.latin.kkuirearch.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * @param <T> Type of the item in the dataset.
 */
public abstract class BaseItemAdapter<T> extends BaseAdapter {

    /**
     * The dataset.
     */
    public List<T> items;

    /**
     * The context.
     */
    public Context context;

    /**
     * The inflater.
     */
    public LayoutInflater inflater;

    /**
     * Reusable list holding the items of one row.
     */
    public List<T> rowItems = new ArrayList<>();

    /**
     * Constructor.
     *
     * @param context The context.
     * @param items   The dataset.
     */
    public BaseItemAdapter(final Context context, final List<T> items) {
        // The list is kept by reference, not copied; changes to it show after
        // notifyDataSetChanged.
        this.items = items;
        this.context = context;
        inflater = LayoutInflater.from(context);
    }


    @Override
    public int getCount() {
        // A null or empty list gives 0 rows.
        return items != null && !items.isEmpty() ? items.size() : 0;
    }

    @Override
    public Object getItem(final int position) {
        // Subclasses that group items into rows must override this, because position then counts
        // rows, not items.
        return items.get(position);
    }

    @Override
    public long getItemId(final int position) {
        // The id is just the position, so it does not follow an item when the list changes.
        return position;
    }

    @Override
    public View getView(final int position, final View convertView, final ViewGroup parent) {
        // createItemView must handle both a null convertView (inflate) and a recycled one (reuse
        // its tagged holder).
        return createItemView(position, convertView, parent);
    }

    /**
     * Create the view for the item at position.
     *
     * @param position    The item's position.
     * @param convertView The old view.
     * @param parent      The parent view to which the new view will attach as a child.
     * @return The new view of the item.
     */
    public abstract View createItemView(final int position, final View convertView,
                                        final ViewGroup parent);
}
