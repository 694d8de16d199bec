/*
 * Shows a four-tab pager for building a keyboard theme, with wallpaper, color, font and font-size
 * pages shown under a SlidingTabLayout strip. onCreateView wires the pager, the inner adapter and
 * the tab strip together, then jumps to the tab given by the "ItemNumber" argument. The pager
 * field is shared by the page listener and onBackPressed, which both find the visible child
 * through the tag FragmentPagerAdapter gives each page. Activity results and back presses are
 * passed down to the child pages so each page can react to them.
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

public class CreateThemeFragment extends BaseFragment {

    /**
     * Assigned in onCreateView; the page listener and onBackPressed read it, so they rely on the
     * view having been created first.
     */
    private ViewPager mViewPager;

    /* (non-Javadoc)
     * @see android.support.v4.app.Fragment#onCreateView(android.view.LayoutInflater, android.view.ViewGroup, android.os.Bundle)
     */
    @Override
    public View onCreateView( LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState ) {
        ViewGroup rootView = (ViewGroup) super.onCreateView( inflater, container, savedInstanceState );
        View view = inflater.inflate( R.layout.fragment_with_sliding_tab, container, false );
        // The base class view is the container, and the tab layout goes in at index 0, below
        // anything the base already added; when the base returns null, nothing is attached and
        // this method returns null.
        if ( null != rootView ) {
            rootView.addView( view, 0 );
        }
        mViewPager = ( ViewPager ) view.findViewById( R.id.viewpager );
        // The child fragment manager makes the pages children of this fragment, which is what the
        // tag lookups and the getFragments call below search.
        SectionsPagerAdapter mSectionPagerAdapter = new SectionsPagerAdapter( getChildFragmentManager() );
        mViewPager.setAdapter( mSectionPagerAdapter );
        SlidingTabLayout mSlidingTab = ( SlidingTabLayout ) view.findViewById( R.id.indicator_tab );
        mSlidingTab.setCustomTabView( R.layout.sliding_tab_indicator );
        mSlidingTab.setSelectedIndicatorColors( getResources().getColor( R.color.white ) );
        mSlidingTab.setDistributeEvenly( false );
        mSlidingTab.setViewPager( mViewPager );
        mSlidingTab.setOnPageChangeListener( new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageScrolled( int position, float positionOffset, int positionOffsetPixels ) {
            }

            @Override
            public void onPageSelected( int index ) {
                // FragmentPagerAdapter tags each page "android:switcher:" + pager id + ":" + item
                // id, and the default item id is the position, so this finds the current item's
                // fragment, or null if it has not been created yet.
                final BaseFragment currentFragment = ( BaseFragment ) getChildFragmentManager().findFragmentByTag(
                        "android:switcher:" + R.id.viewpager + ':' + mViewPager.getCurrentItem() );
                if ( null != currentFragment ) {
                    currentFragment.onPageSelected();
                }
                // The analytics name is the prefix plus the tab label, e.g. index 2 logs
                // "CreateThemeFragment_Font"; an index outside 0–3 logs the bare prefix.
                String screenName = "CreateThemeFragment_";
                switch ( index ) {
                    case 0:
                        screenName += "Wallpaper";
                        break;
                    case 1:
                        screenName += "Color";
                        break;
                    case 2:
                        screenName += "Font";
                        break;
                    case 3:
                        screenName += "Font Size";
                        break;
                    default:
                        break;
                }
                EventTracker.logEvent( getActivity().getApplication(), screenName );
            }

            @Override
            public void onPageScrollStateChanged( int state ) {
            }
        } );
        // getArguments() must not be null here; a Bundle without "ItemNumber" yields 0, which
        // opens the wallpaper tab.
        Bundle args = getArguments();
        mViewPager.setCurrentItem( args.getInt( "ItemNumber" ) );
        return rootView;
    }

    @Override
    public void onActivityResult( int requestCode, int resultCode, Intent data ) {
        super.onActivityResult( requestCode, resultCode, data );
        // Results go to every child page, not only the visible one, so whichever page started the
        // request receives it.
        List<Fragment> fragments = getChildFragmentManager().getFragments();
        if ( null != fragments ) {
            for ( Fragment fragment : fragments ) {
                fragment.onActivityResult( requestCode, resultCode, data );
            }
        }
    }

    @Override
    public boolean onBackPressed() {
        // The visible page gets the back press first; the base class handles it only when that
        // page does not exist yet or returns false.
        final BaseFragment currentFragment = ( BaseFragment ) getChildFragmentManager()
                .findFragmentByTag( "android:switcher:" + R.id.viewpager + ':' + mViewPager.getCurrentItem() );
        if ( ( null != currentFragment ) && currentFragment.onBackPressed() ) {
            return true;
        } else {
            return super.onBackPressed();
        }
    }

    /**
     * Pages are created on demand by position; getCount fixes them at four, so 0–3 are the only
     * positions the pager requests.
     */
    public class SectionsPagerAdapter extends FragmentPagerAdapter {

        public SectionsPagerAdapter( FragmentManager fm ) {
            super( fm );
        }

        @Override
        public Fragment getItem( int pos ) {
            // This initial wallpaper page is what the default case returns, so getItem never
            // returns null.
            BaseFragment fragment = new WallpaperSettingFragment();
            switch ( pos ) {
                case 0:
                    fragment = new WallpaperSettingFragment();
                    break;
                case 1:
                    fragment = new ColorSettingFragment();
                    break;
                case 2:
                    fragment = new FontSettingFragment();
                    break;
                case 3:
                    fragment = new FontSizeSettingFragment();
                    break;
                default:
                    break;
            }
            return fragment;
        }

        @Override
        public int getCount() {
            return 4;
        }

        @Override
        public CharSequence getPageTitle( int pos ) {
            // Titles come from string resources; any position outside 0–3 gives null.
            String title = null;
            switch ( pos ) {
                case 0:
                    title = getString( R.string.wallpaper_tab );
                    break;
                case 1:
                    title = getString( R.string.color_tab );
                    break;
                case 2:
                    title = getString( R.string.font_tab );
                    break;
                case 3:
                    title = getString( R.string.font_size_tab );
                    break;
                default:
                    break;
            }
            return title;
        }
    }
}
