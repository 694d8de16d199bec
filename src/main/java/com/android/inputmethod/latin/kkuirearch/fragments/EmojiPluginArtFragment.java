/*
 * Shows two pager tabs, emoji plugins and emoji art, under a SlidingTabLayout strip, with the
 * inner adapter creating EmojiSettingFragment and ArtSettingsFragment pages in the child fragment
 * manager. onCreateView builds the pager, the tab strip and the page listener, then selects the
 * tab named by the "ItemNumber" argument. The pager field lets the page listener and onBackPressed
 * find the visible page by its adapter tag. Activity results and back presses are forwarded to the
 * child pages.
 */
package com.android.inputmethod.latin.kkuirearch.fragments;

import android.content.Intent;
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

import java.util.List;

public class EmojiPluginArtFragment extends BaseFragment {

    /**
     * Assigned in onCreateView and read later by the page listener and onBackPressed, so both need
     * the view to exist.
     */
    private ViewPager mViewPager;

    /* (non-Javadoc)
     * @see android.support.v4.app.Fragment#onCreateView(android.view.LayoutInflater, android.view.ViewGroup, android.os.Bundle)
     */
    @Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ViewGroup rootView = (ViewGroup) super.onCreateView(inflater, container, savedInstanceState);
        View view = inflater.inflate(R.layout.fragment_with_sliding_tab,
                container, false);
        // The tab layout is inserted at index 0 of the base view; a null base view leaves it
        // detached and makes this method return null.
        if (null != rootView) {
            rootView.addView(view, 0);
        }
        mViewPager = (ViewPager) view.findViewById(R.id.viewpager);
        // Pages go in the child fragment manager, which is where the tag lookups and the
        // getFragments call below look for them.
        SectionsPagerAdapter mSectionPagerAdapter = new SectionsPagerAdapter(getChildFragmentManager());
        mViewPager.setAdapter(mSectionPagerAdapter);
        SlidingTabLayout mSlidingTab = (SlidingTabLayout) view.findViewById(R.id.indicator_tab);
        mSlidingTab.setCustomTabView(R.layout.sliding_tab_indicator);
        mSlidingTab.setSelectedIndicatorColors(getResources().getColor(R.color.white));
        mSlidingTab.setDistributeEvenly(true);
        mSlidingTab.setViewPager(mViewPager);
        mSlidingTab.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged(final int pos) {
                // no-ops
            }

            @Override
            public void onPageScrolled(final int pos, final float posOffset, final int posOffsetPixels) {
                // no-ops
            }

            @Override
            public void onPageSelected(final int index) {
                // The lookup relies on FragmentPagerAdapter's "android:switcher:<pager
                // id>:<position>" tag; a page not yet instantiated gives null and is skipped.
                final BaseFragment currentFragment =
                        (BaseFragment) getChildFragmentManager().findFragmentByTag(
                                "android:switcher:" + R.id.viewpager + ':' + mViewPager.getCurrentItem());
                if (null != currentFragment) {
                    currentFragment.onPageSelected();
                }

                // Index 1 logs "EmojiPluginAndArtFragment_Art"; any index other than 0 or 1 logs
                // the prefix alone.
                String screenName = "EmojiPluginAndArtFragment_";
                switch (index) {
                    case 0:
                        screenName += "Plugin";
                        break;
                    case 1:
                        screenName += "Art";
                        break;
                    default:
                        break;
                }
                EventTracker.logEvent(getActivity().getApplication(), screenName);
            }
        });
        // Arguments are required here; an absent "ItemNumber" defaults to 0, the plugin tab.
        Bundle args = getArguments();
        mViewPager.setCurrentItem(args.getInt("ItemNumber"));
        return rootView;
    }

    @Override
    public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every child page receives the result, since the request could have come from either tab.
        final List<Fragment> fragments = getChildFragmentManager().getFragments();
        if (null != fragments) {
            for (final Fragment fragment : fragments) {
                fragment.onActivityResult(requestCode, resultCode, data);
            }
        }
    }

    @Override
    public boolean onBackPressed() {
        // The back press goes to the current page first and reaches the base class only when that
        // page is absent or returns false.
        final BaseFragment currentFragment =
                (BaseFragment) getChildFragmentManager().findFragmentByTag(
                        "android:switcher:" + R.id.viewpager + ':' + mViewPager.getCurrentItem());
        if ((null != currentFragment) && currentFragment.onBackPressed()) {
            return true;
        } else {
            return super.onBackPressed();
        }
    }

    public class SectionsPagerAdapter extends FragmentPagerAdapter {

        public SectionsPagerAdapter(final FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(final int pos) {
           // This default instance covers any position outside the switch, so a page is always
           // returned; getCount limits positions to 0 and 1.
           BaseFragment fragment = new EmojiSettingFragment();
            switch (pos) {
                case 0:
                    fragment = new EmojiSettingFragment();
                    break;
                case 1:
                    fragment = new ArtSettingsFragment();
                    break;
                default:
                    break;
            }
            return fragment;
        }

        @Override
        public int getCount() {
            return 2;
        }

        @Override
        public CharSequence getPageTitle(final int pos) {
            // Only positions 0 and 1 get a title from string resources; any other position returns
            // null.
            String title = null;
            switch (pos) {
                case 0:
                    title = getString(R.string.emoji_plugin_title);
                    break;
                case 1:
                    title = getString(R.string.emoji_art_title);
                    break;
                default:
                    break;
            }
            return title;
        }
    }
}
