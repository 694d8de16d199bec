package com.android.inputmethod.latin.kkuirearch.adapters;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.util.List;

/**
 * Each page is a prebuilt ImageView, which also serves as the page's key object.
 */
public final class ImagePagerAdapter extends PagerAdapter {

    /**
     * The context.
     */
    private Context context;

    /**
     * The dataset.
     */
    private List<ImageView> views;

    /**
     * Constructor.
     *
     * @param context The context.
     * @param views   The dataset.
     */
    public ImagePagerAdapter(final Context context, final List<ImageView> views) {
        this.context = context;
        this.views = views;
    }

    @Override
    public int getCount() {
        return views != null && !views.isEmpty() ? views.size() : 0;
    }

    @Override
    public boolean isViewFromObject(final View view, final Object object) {
        // Identity check, because instantiateItem returns the view itself.
        return view == object;
    }

    @Override
    public Object instantiateItem(final ViewGroup container, final int position) {
        // A view can have only one parent, so destroyItem must remove it before the same page is
        // added again.
        container.addView(views.get(position));
        return views.get(position);
    }

    @Override
    public void destroyItem(final ViewGroup container, final int position, final Object object) {
        // The list may have been replaced since, so the page is removed by its own view.
        container.removeView((View) object);
    }

    @Override
    public int getItemPosition(Object object) {
        // POSITION_NONE makes the pager drop and rebuild every page on notifyDataSetChanged, so
        // replaced views show up.
        return POSITION_NONE;
    }

    @Override
    public void notifyDataSetChanged() {
        super.notifyDataSetChanged();
    }

}
