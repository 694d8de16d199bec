/*
 * Shows GIF pages in a ViewPager, one page per key in the current key array, with a sliding tab
 * strip above them. In category mode, the array is GIF_SEARCH_CATEGORY, the tabs are visible and
 * page 0 gets an empty key. In search mode, the array holds just the query and the tabs are gone.
 * editChanged switches between the two modes. Because the adapter reports every page as
 * POSITION_NONE, the ViewPager rebuilds all pages on each switch. The tab that was open before a
 * search is restored when the category mode returns.
 */
package com.android.inputmethod.latin.kkuirearch.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.android.inputmethod.keyboard.GifSearchPageView;
import com.android.inputmethod.latin.kkuirearch.views.SlidingTabLayout;

import emoji.keyboard.emoticonkeyboard.R;

public class GifSearchFragment extends BaseFragment implements ViewPager.OnPageChangeListener {
    public static final String[] GIF_SEARCH_CATEGORY = {
            "home", "reactions", "emoji sticker", "emotions",
            "memes", "animals", "anime", "art design", "decades", "holiday"
    };

    /**
     * Either the GIF_SEARCH_CATEGORY array itself or a one-element array holding the query. The
     * identity test in editChanged depends on this.
     */
    private String[] mCurrentSearchCategory;

    private ViewPager mViewPager;
    private SlidingTabLayout mSlidingTab;

    /**
     * The tab index saved when leaving category mode, so it can be restored later.
     */
    private int mCurrentViewPagerItem = 0;

    private PagerAdapter mGifPagerAdapter = new PagerAdapter() {

        @Override
        public int getCount() {
            // This is 10 in category mode and 1 in search mode.
            return mCurrentSearchCategory.length;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            GifSearchPageView pageView = (GifSearchPageView) LayoutInflater.from(container.getContext())
                    .inflate(R.layout.gif_search_page,
                            container, false);
            // In category mode, the first tab gets an empty key instead of "home". In search mode
            // the tabs are gone, so page 0 gets the query.
            if (mSlidingTab.getVisibility() == View.VISIBLE && position == 0) {
                pageView.setGifKey("");
            } else {
                pageView.setGifKey(mCurrentSearchCategory[position]);
            }

            container.addView(pageView);
            return pageView;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            String titleStr = "";
            switch (position) {
                case 0:
                    titleStr = getString(R.string.gif_tab_title_home);
                    break;
                case 1:
                    titleStr = getString(R.string.gif_tab_title_reactions);
                    break;
                case 2:
                    titleStr = getString(R.string.gif_tab_title_stickers);
                    break;
                case 3:
                    titleStr = getString(R.string.gif_tab_title_Emotions);
                    break;
                case 4:
                    titleStr = getString(R.string.gif_tab_title_memes);
                    break;
                case 5:
                    titleStr = getString(R.string.gif_tab_title_animals);
                    break;
                case 6:
                    titleStr = getString(R.string.gif_tab_title_anime);
                    break;
                case 7:
                    titleStr = getString(R.string.gif_tab_title_art_design);
                    break;
                case 8:
                    titleStr = getString(R.string.gif_tab_title_decades);
                    break;
                case 9:
                    titleStr = getString(R.string.gif_tab_title_holiday);
                    break;
                default:
                    break;
            }
            return titleStr;
        }

        @Override
        public void destroyItem(View container, int position, Object object) {
            ((ViewPager) container).removeView((View) object);
        }

        @Override
        public int getItemPosition(Object object) {
            // POSITION_NONE makes notifyDataSetChanged destroy and re-create every page, so each
            // page picks up its new key.
            return POSITION_NONE;
        }
    };


    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.gif_search_fragment, container, false);
        mViewPager = (ViewPager) view.findViewById(R.id.gif_search_fragment_viewpager);

        // This must be set before setAdapter, because getCount reads it.
        mCurrentSearchCategory = GIF_SEARCH_CATEGORY;
        mViewPager.setOffscreenPageLimit(0);
        mViewPager.setPersistentDrawingCache(ViewGroup.PERSISTENT_NO_CACHE);

        mViewPager.setAdapter(mGifPagerAdapter);

        mSlidingTab = (SlidingTabLayout) view.findViewById(R.id.gif_search_fragment_indicator_tab);
        mSlidingTab.setCustomTabView(R.layout.gif_search_sliding_tab_indicator);

        mSlidingTab.setSelectedIndicatorColors(getResources().getColor(R.color.white));
        mSlidingTab.setDistributeEvenly(true);
        // The tab strip builds its tabs from the adapter's page titles, so it is attached after
        // setAdapter.
        mSlidingTab.setViewPager(mViewPager);
        mSlidingTab.setOnPageChangeListener(this);

        return view;
    }

    /**
     * Example: on tab 3 ("emotions"), editChanged("cats") saves 3, sets the array to {"cats"},
     * hides the tabs and rebuilds one page keyed "cats". A later editChanged("") restores the ten
     * categories, shows the tabs and moves to tab 3. A null category is treated as empty.
     */
    public void editChanged(String category) {
        if (TextUtils.isEmpty(category)) {
            mCurrentSearchCategory = GIF_SEARCH_CATEGORY;
            mSlidingTab.setVisibility(View.VISIBLE);
        } else {
            // The index is saved only when coming from category mode, so repeated searches keep
            // the tab that was open before the first one.
            if (mSlidingTab.getVisibility() == View.VISIBLE) {
                mCurrentViewPagerItem = mViewPager.getCurrentItem();
            }
            mCurrentSearchCategory = new String[]{category};
            mSlidingTab.setVisibility(View.GONE);
        }

        mGifPagerAdapter.notifyDataSetChanged();
        // This reference comparison is true only after the empty-category branch above.
        if (mCurrentSearchCategory == GIF_SEARCH_CATEGORY) {
            mViewPager.setCurrentItem(mCurrentViewPagerItem);
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {

    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    /**
     * Returns true in category mode. GifGalleryFragment reads false as meaning back should clear
     * the search.
     */
    public boolean isCloseGifSearchActivity(){
        return mSlidingTab.getVisibility() == View.VISIBLE;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}
