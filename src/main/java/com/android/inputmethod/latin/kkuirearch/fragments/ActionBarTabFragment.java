/*
 * Puts a ViewPager into the hosting activity's action bar tab navigation and keeps the two in step
 * both ways. Swiping a page selects its tab through onPageSelected, and selecting or reselecting a
 * tab moves the pager to that tab's index. The tabs belong to the activity's action bar, not to
 * this fragment's view, so onDestroy removes them and restores standard navigation.
 */
package com.android.inputmethod.latin.kkuirearch.fragments;

import android.app.ActionBar;
import android.app.FragmentTransaction;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import emoji.keyboard.emoticonkeyboard.R;

public class ActionBarTabFragment extends BaseFragment implements ActionBar.TabListener {

    SectionsPagerAdapter mSectionsPagerAdapter;
    ViewPager mViewPager;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.fragment_actionbar_tab, container, false);
        final ActionBar actionBar = getActivity().getActionBar();
        actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);

        // The child fragment manager makes the page fragments belong to this fragment rather than
        // to the activity.
        mSectionsPagerAdapter = new SectionsPagerAdapter(getChildFragmentManager());

        // The pager must be assigned before tabs are added, because adding the first tab selects
        // it and calls onTabSelected, which uses mViewPager.
        mViewPager = (ViewPager) rootView.findViewById(R.id.viewpager);
        mViewPager.setAdapter(mSectionsPagerAdapter);
        mViewPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {

            @Override
            public void onPageSelected(int position) {
                actionBar.setSelectedNavigationItem(position);
            }
        });

        // One tab is added per page in the same order, so a tab's position always equals its page
        // index.
        for (int i = 0; i < mSectionsPagerAdapter.getCount(); i++) {
            actionBar.addTab(
                    actionBar.newTab()
                            .setText(mSectionsPagerAdapter.getPageTitle(i))
                            .setTabListener(this)
            );

        }

        return rootView;
    }

    @Override
    public void onDestroy() {
        ActionBar ab = getActivity().getActionBar();
        // Without this, the tabs would stay in the activity's action bar after this fragment is
        // gone.
        ab.removeAllTabs();
        ab.setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
        super.onDestroy();
    }

    @Override
    public void onTabReselected(ActionBar.Tab tab, FragmentTransaction ft) {
        mViewPager.setCurrentItem(tab.getPosition());
    }

    @Override
    public void onTabSelected(ActionBar.Tab tab, FragmentTransaction ft) {
        mViewPager.setCurrentItem(tab.getPosition());
    }

    @Override
    public void onTabUnselected(ActionBar.Tab tab, FragmentTransaction ft) {
    }

    public class SectionsPagerAdapter extends FragmentPagerAdapter {

        public SectionsPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // Each position gets a new fragment instance. FragmentPagerAdapter calls this only
            // when it has no fragment yet for that position.
            return new SoundSettingFragment();
        }

        @Override
        public int getCount() {
            // This count must match the four cases in getPageTitle. Any other position gets a null
            // title.
            return 4;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            String title = null;
            switch (position) {
                case 0:
                    title = getString(R.string.color_tab);
                    break;

                case 1:
                    title = getString(R.string.wallpaper_tab);
                    break;

                case 2:
                    title = getString(R.string.font_tab);
                    break;

                case 3:
                    title = getString(R.string.font_size_tab);
                    break;
            }
            return title;
        }
    }

}
