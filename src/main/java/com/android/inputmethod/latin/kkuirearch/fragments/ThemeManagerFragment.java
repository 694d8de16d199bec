/*
 * Builds the themes screen: a pager of four pages (categories, installed themes, featured and
 * popular online themes) under a sliding tab row, opened on the page given by the "ItemNumber"
 * argument. onCreateView fills mPages, hands them to ThemePagerAdapter and ties the
 * SlidingTabLayout to the pager. onBackPressed lets the visible page handle back first.
 * LocalThemeFragment rebuilds its list of installed theme packages on each resume. On a tap it
 * stores the chosen package as the keyboard theme in the default shared preferences.
 */
package com.android.inputmethod.latin.kkuirearch.fragments;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.android.inputmethod.latin.kkuirearch.adapters.ThemePagerAdapter;
import com.android.inputmethod.latin.kkuirearch.views.SlidingTabLayout;

import java.util.ArrayList;
import java.util.List;

import emoji.keyboard.emoticonkeyboard.R;
import emoji.keyboard.emoticonkeyboard.theme.ThemeUtils;

/**
 * The Themes page, the main screen's home: category, local (installed), featured and popular
 * theme tabs. Argument "ItemNumber" picks the first tab shown.
 */
public class ThemeManagerFragment extends BaseFragment {
    /**
     * Base for the feed addresses below; for CATEGORY_THEMES_URL the caller appends the category
     * value after "category=".
     */
    private static final String THEME_SERVER_URL = "http://www.theme-feed.example:7080/online_themes/";
    public static final String CATEGORY_URL = THEME_SERVER_URL + "categories.php";
    public static final String FEATURED_URL = THEME_SERVER_URL + "themes.php?type=featured";
    public static final String POPULAR_URL = THEME_SERVER_URL + "themes.php?type=popular";
    public static final String CATEGORY_THEMES_URL = THEME_SERVER_URL + "themes.php?category=";

    /**
     * Kept in a field so onBackPressed can read the current page.
     */
    private ViewPager mViewPager;
    private final List<Fragment> mPages = new ArrayList<>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The base fragment's view must be a ViewGroup. The tab layout goes in at index 0, ahead
        // of the base's own children.
        ViewGroup rootView = (ViewGroup) super.onCreateView(inflater, container, savedInstanceState);
        View view = inflater.inflate(R.layout.fragment_with_sliding_tab, container, false);
        rootView.addView(view, 0);
        // onCreateView runs again whenever the view is recreated, so the list is emptied first;
        // without this the pages would be added twice.
        mPages.clear();
        // The order here is the tab order: 0 categories, 1 installed, 2 featured, 3 popular.
        mPages.add(CategoryFragment.newInstance(CATEGORY_URL));
        mPages.add(new LocalThemeFragment());
        mPages.add(OnlineThemeFragment.newInstance(FEATURED_URL, "featuredThemeFragment"));
        mPages.add(OnlineThemeFragment.newInstance(POPULAR_URL, "popularThemeFragment"));
        mViewPager = (ViewPager) view.findViewById(R.id.viewpager);
        mViewPager.setAdapter(new ThemePagerAdapter(getActivity(), getChildFragmentManager(), mPages));
        SlidingTabLayout slidingTab = (SlidingTabLayout) view.findViewById(R.id.indicator_tab);
        // The tab layout and even spread must be set before setViewPager, which reads them while
        // it builds the tabs.
        slidingTab.setCustomTabView(R.layout.sliding_tab_indicator);
        slidingTab.setSelectedIndicatorColors(getResources().getColor(R.color.white));
        slidingTab.setDistributeEvenly(true);
        slidingTab.setViewPager(mViewPager);
        // Runs after setViewPager so the tab strip's listener sees the change. With no arguments,
        // or no "ItemNumber", page 1 (the installed themes) opens; ItemNumber 3 opens popular.
        mViewPager.setCurrentItem(getArguments() == null ? 1 : getArguments().getInt("ItemNumber", 1));
        return rootView;
    }

    @Override
    public boolean onBackPressed() {
        // Finds the visible page by the tag "android:switcher:<pager id>:<position>". If no
        // fragment carries that tag, page is null, the instanceof test fails and back goes to the
        // base class.
        Fragment page = getChildFragmentManager().findFragmentByTag(
                "android:switcher:" + R.id.viewpager + ':' + mViewPager.getCurrentItem());
        // The page gets the first chance; only when it does not consume back does this fragment's
        // base handle it.
        return (page instanceof BaseFragment && ((BaseFragment) page).onBackPressed()) || super.onBackPressed();
    }

    /** The installed theme apps; a tap applies one, and the applied one is checked. */
    public static class LocalThemeFragment extends BaseFragment implements AdapterView.OnItemClickListener {
        /**
         * mPackages and mTitles are parallel lists: row i shows mTitles[i] for package
         * mPackages[i].
         */
        private final List<String> mPackages = new ArrayList<>();
        private final List<String> mTitles = new ArrayList<>();
        private ListView mListView;

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            View view = inflater.inflate(R.layout.fragment_local_theme, container, false);
            mListView = (ListView) view.findViewById(R.id.local_theme_list);
            mListView.setEmptyView(view.findViewById(R.id.local_theme_empty));
            // Single choice keeps one row checked, which marks the applied theme.
            mListView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
            mListView.setOnItemClickListener(this);
            return view;
        }

        @Override
        public void onResume() {
            super.onResume();
            PackageManager packageManager = mActivity.getPackageManager();
            // Rescanned on every resume so that themes installed or removed while away show up;
            // the lists are emptied first to avoid duplicates.
            mPackages.clear();
            mTitles.clear();
            for (ApplicationInfo info : packageManager.getInstalledApplications(0)) {
                if (ThemeUtils.isValidThemePackage(info.packageName)) {
                    mPackages.add(info.packageName);
                    mTitles.add(packageManager.getApplicationLabel(info).toString());
                }
            }
            // The adapter is built on mTitles itself, so it is rebuilt after the lists change.
            mListView.setAdapter(new ArrayAdapter<>(mActivity, android.R.layout.simple_list_item_single_choice, mTitles));
            String current = PreferenceManager.getDefaultSharedPreferences(mActivity)
                    .getString(ThemeUtils.PREF_KEYBOARD_THEME_PKG, "");
            // A row is checked only when a theme is applied and its package is still installed.
            // indexOf gives the row because the lists are parallel.
            if (ThemeUtils.isThemeApplied(mActivity) && mPackages.contains(current)) {
                mListView.setItemChecked(mPackages.indexOf(current), true);
            }
        }

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Stores the theme kind, package and label together; apply() writes them in the
            // background.
            PreferenceManager.getDefaultSharedPreferences(mActivity).edit()
                    .putString(ThemeUtils.PREF_KEYBOARD_THEME_ID, ThemeUtils.THEME_ID_PACKAGE)
                    .putString(ThemeUtils.PREF_KEYBOARD_THEME_PKG, mPackages.get(position))
                    .putString(ThemeUtils.PREF_KEYBOARD_THEME_NAME, mTitles.get(position))
                    .apply();
            mListView.setItemChecked(position, true);
        }
    }
}
