/*
 * Shows four layout settings pages (top row, relayout, arrow keys, resize) as tabs over a
 * ViewPager, backed by a FragmentPagerAdapter on the child fragment manager. onCreate fills the
 * fragment list before onActivityCreated wires the pager and tabs, so the list is ready when the
 * adapter asks for pages. The starting tab comes from the "ItemNumber" argument. Each selected
 * page logs an event named after that page.
 */
package com.android.inputmethod.latin.kkuirearch.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.android.inputmethod.latin.kkuirearch.views.SlidingTabLayout;

import emoji.keyboard.emoticonkeyboard.R;
import emoji.keyboard.emoticonkeyboard.extras.EventTracker;

import java.util.ArrayList;
import java.util.List;

public class LayoutSettingFragment extends BaseFragment {
    private View mContentView;
    private ViewPager mViewPager;
    /**
     * The list order must match the titles in getPageTitle and the event names in onPageSelected.
     */
    private List<Fragment> mFragments;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        init();
    }

    private void init() {
        mFragments = new ArrayList<Fragment>();
        // The four instances are created once per onCreate. FragmentPagerAdapter calls getItem
        // only for pages not already held by the child manager.
        mFragments.add(new TopRowSettingFragment());
        mFragments.add(new RelayoutSettingFragment());
        mFragments.add(new ArrowKeysSettingFragment());
        mFragments.add(new ResizeSettingFragment());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ViewGroup rootView = (ViewGroup) super.onCreateView(inflater, container, savedInstanceState);

        mContentView = inflater.inflate(R.layout.fragment_with_sliding_tab, container, false);

        if (rootView != null) {
            // Put the tab layout in front of the base fragment's own children.
            rootView.addView(mContentView, 0);
        }
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        mViewPager = (ViewPager) mContentView.findViewById(R.id.viewpager);
        LayoutSettingAdapter layoutSettingAdapter = new LayoutSettingAdapter(getChildFragmentManager());
        mViewPager.setAdapter(layoutSettingAdapter);

        SlidingTabLayout tabLayout = (SlidingTabLayout) mContentView.findViewById(R.id.indicator_tab);
        tabLayout.setCustomTabView(R.layout.sliding_tab_indicator);
        tabLayout.setSelectedIndicatorColors(getResources().getColor(R.color.white));
        tabLayout.setDistributeEvenly(false);
        tabLayout.setViewPager(mViewPager);
        // The listener is set on the tab layout rather than on the pager, and it fires for every
        // selected page.
        tabLayout.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // For example, position 2 logs "LayoutSettingFragment_ArrowKey". A position
                // outside 0 to 3 logs just the prefix.
                String eventId = "LayoutSettingFragment_";
                switch (position) {
                    case 0:
                        eventId += "TopRow";
                        break;
                    case 1:
                        eventId += "Relayout";
                        break;
                    case 2:
                        eventId += "ArrowKey";
                        break;
                    case 3:
                        eventId += "Resize";
                        break;
                    default:
                        break;
                }
                EventTracker.logEvent(getActivity().getApplication(), eventId);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        // Callers must pass arguments, since the bundle is used without a null check. A missing
        // "ItemNumber" gives 0, which opens the first tab.
        Bundle bundle = getArguments();
        int itemNumber = bundle.getInt("ItemNumber");
        mViewPager.setCurrentItem(itemNumber);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mFragments != null && !mFragments.isEmpty()) {
            // After this, getCount reports 0 for any adapter still in use.
            mFragments.clear();
        }
    }

    private class LayoutSettingAdapter extends FragmentPagerAdapter {
        public LayoutSettingAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            return mFragments.get(position);
        }

        @Override
        public int getCount() {
            // This is 0 when the list is null or empty, so the pager shows no pages instead of
            // failing.
            return mFragments != null && !mFragments.isEmpty() ? mFragments.size() : 0;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // A position outside 0 to 3 gets an empty title.
            String title = "";
            switch (position) {
                case 0:
                    title = getString(R.string.layout_setting_top_row_page_title);
                    break;
                case 1:
                    title = getString(R.string.layout_setting_one_hand_page_title);
                    break;
                case 2:
                    title = getString(R.string.layout_setting_arrow_key_page_title);
                    break;
                case 3:
                    title = getString(R.string.layout_setting_resize_page_title);
                    break;
            }
            return title;
        }
    }
}
