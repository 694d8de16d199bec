/*
 * Shows a horizontally scrolling row of tab titles tied to a ViewPager, with the indicator kept by
 * the TabStrip child. Callers set the tab layout, indicator colours and even spreading, then call
 * setViewPager. That builds one tab per adapter page and registers InternalViewPagerListener. The
 * listener moves the indicator and scrolls the row as the pager scrolls, marks the selected tab,
 * and forwards every event to the listener given by setOnPageChangeListener.
 */
package com.android.inputmethod.latin.kkuirearch.views;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A scrolling row of page titles over a ViewPager, laid out and underlined by a TabStrip whose
 * indicator follows the pager's scrolling. A tap on a title selects its page.
 */
public class SlidingTabLayout extends HorizontalScrollView {

    public interface TabColorizer {
        int getIndicatorColor(int position);
    }

    private final TabStrip tabStrip;
    private int tabViewLayoutId;
    private boolean distributeEvenly;
    private ViewPager viewPager;
    private ViewPager.OnPageChangeListener viewPagerPageChangeListener;

    public SlidingTabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setHorizontalScrollBarEnabled(false);
        // Lets the strip stretch to the full width when the tabs are narrower, so evenly spread
        // tabs fill the row.
        setFillViewport(true);
        tabStrip = new TabStrip(context);
        addView(tabStrip, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
    }

    /**
     * The layout of one tab: a TextView, or a layout holding one, that shows the page title.
     */
    public void setCustomTabView(int layoutResId) {
        // Zero means a plain TextView per tab.
        tabViewLayoutId = layoutResId;
    }

    public void setSelectedIndicatorColors(int... colors) {
        // Stored on the strip's default colorizer; the invalidate redraws the indicator in the new
        // colours.
        tabStrip.defaultTabColorizer.colors = colors;
        tabStrip.invalidate();
    }

    public void setDistributeEvenly(boolean distributeEvenly) {
        this.distributeEvenly = distributeEvenly;
    }

    /**
     * Receives every pager event after this layout has handled it, because the listener registered
     * on the pager is InternalViewPagerListener.
     */
    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        viewPagerPageChangeListener = listener;
    }

    public void setViewPager(ViewPager viewPager) {
        // Old tabs are dropped before the new pager's tabs are built, and a null pager leaves the
        // row empty. The pager must already have its adapter, which populateTabStrip reads.
        tabStrip.removeAllViews();
        this.viewPager = viewPager;
        if (viewPager != null) {
            // Each call registers another listener on the pager.
            viewPager.addOnPageChangeListener(new InternalViewPagerListener());
            populateTabStrip();
        }
    }

    private void populateTabStrip() {
        final PagerAdapter adapter = viewPager.getAdapter();
        // One tab per page, titled by the adapter's getPageTitle.
        for (int i = 0; i < adapter.getCount(); i++) {
            View tabView;
            if (tabViewLayoutId != 0) {
                tabView = LayoutInflater.from(getContext()).inflate(tabViewLayoutId, tabStrip, false);
            } else {
                tabView = new TextView(getContext());
            }
            // A tab layout without any TextView gets no title.
            TextView tabTitleView = findTitleView(tabView);
            if (tabTitleView != null) {
                tabTitleView.setText(adapter.getPageTitle(i));
            }
            if (distributeEvenly) {
                // Zero width with weight 1 splits the row equally, so four tabs each get a
                // quarter. An inflated tab carries the strip's layout params; a new TextView has
                // none, so fresh ones are made.
                LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) tabView.getLayoutParams();
                if (lp == null) {
                    lp = new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT);
                }
                lp.width = 0;
                lp.weight = 1;
                tabView.setLayoutParams(lp);
            }
            final int position = i;
            // position is a final copy of i so that each listener selects its own page.
            tabView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    viewPager.setCurrentItem(position);
                }
            });
            // Marks the current page's tab before any onPageSelected has fired.
            tabView.setSelected(i == viewPager.getCurrentItem());
            tabStrip.addView(tabView);
        }
        // Places the indicator under the current tab with no offset.
        tabStrip.setScrollPosition(viewPager.getCurrentItem(), 0);
    }

    /**
     * Depth-first search: returns the view itself if it is a TextView, else the first TextView
     * found among its children in order, else null.
     */
    private static TextView findTitleView(View view) {
        if (view instanceof TextView) {
            return (TextView) view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                TextView found = findTitleView(group.getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * Scrolls so the tab's left edge plus positionOffset pixels sits at the left of the row;
     * HorizontalScrollView clamps at the ends. For a tab at 300 px with width 200, half way to the
     * next page, the row scrolls to 400.
     */
    private void scrollToTab(int tabIndex, int positionOffset) {
        View selectedChild = tabStrip.getChildAt(tabIndex);
        if (selectedChild != null) {
            scrollTo(selectedChild.getLeft() + positionOffset, 0);
        }
    }

    private class InternalViewPagerListener implements ViewPager.OnPageChangeListener {
        private int scrollState;

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            if (position < tabStrip.getChildCount()) {
                tabStrip.setScrollPosition(position, positionOffset);
                View selectedTitle = tabStrip.getChildAt(position);
                scrollToTab(position, (int) (positionOffset * selectedTitle.getWidth()));
            }
            if (viewPagerPageChangeListener != null) {
                viewPagerPageChangeListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
            }
        }

        @Override
        public void onPageScrollStateChanged(int state) {
            // Kept so onPageSelected can tell a drag or settle from an idle jump.
            scrollState = state;
            if (viewPagerPageChangeListener != null) {
                viewPagerPageChangeListener.onPageScrollStateChanged(state);
            }
        }

        @Override
        public void onPageSelected(int position) {
            // While scrolling, onPageScrolled already moves the indicator. Only an idle change,
            // such as setCurrentItem without a smooth scroll, jumps it here.
            if (scrollState == ViewPager.SCROLL_STATE_IDLE) {
                tabStrip.setScrollPosition(position, 0);
                scrollToTab(position, 0);
            }
            for (int i = 0; i < tabStrip.getChildCount(); i++) {
                tabStrip.getChildAt(i).setSelected(position == i);
            }
            if (viewPagerPageChangeListener != null) {
                viewPagerPageChangeListener.onPageSelected(position);
            }
        }
    }
}
