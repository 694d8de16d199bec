/*
 * Serves a fixed list of fragments to a view pager through the support FragmentPagerAdapter, which
 * calls getItem only for pages that the fragment manager does not already hold. Page titles come
 * from string resources chosen by position, so the fragment order has to match the order of the
 * four titles.
 */
package com.android.inputmethod.latin.kkuirearch.adapters;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import emoji.keyboard.emoticonkeyboard.R;

import java.util.List;

public final class ThemePagerAdapter extends FragmentPagerAdapter {
    /**
     * The context.
     */
    private Context context;
    /**
     * The dataset.
     */
    private List<Fragment> fragments;

    /**
     * Constructor.
     *
     * @param context   The context.
     * @param fm        The fragment manager.
     * @param fragments The dataset.
     */
    public ThemePagerAdapter(Context context, final FragmentManager fm, final List<Fragment> fragments) {
        super(fm);
        // Kept only for looking up the page title strings.
        this.context = context;
        this.fragments = fragments;
    }

    @Override
    public final Fragment getItem(final int position) {
        return fragments.get(position);
    }

    @Override
    public final int getCount() {
        return fragments != null && !fragments.isEmpty() ? fragments.size() : 0;
    }

    @Override
    public final CharSequence getPageTitle(final int position) {
        String pageTitle = "";
        // Positions 0 to 3 map to the category, local, featured and popular titles; any later
        // position keeps the initial title, which has no text.
        switch (position) {
            case 0:
                pageTitle = context.getString(R.string.category_theme_page_title);
                break;
            case 1:
                pageTitle = context.getString(R.string.local_theme_page_title);
                break;
            case 2:
                pageTitle = context.getString(R.string.featured_theme_page_title);
                break;
            case 3:
                pageTitle = context.getString(R.string.popular_theme_page_title);
                break;
            default:
                break;
        }
        return pageTitle;
    }
}
