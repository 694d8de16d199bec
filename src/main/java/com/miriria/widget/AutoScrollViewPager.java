/*
 * Turns a ViewPager's pages on a timer by posting one Runnable to the view's message queue. Each
 * run advances a page and posts itself again, so the loop lasts until its callbacks are removed.
 * startAutoScroll begins or restarts the loop, and leaving the window ends it.
 */
package com.miriria.widget;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

/**
 * A ViewPager that moves on to the next page by itself every interval, back to the first page
 * after the last.
 */
public class AutoScrollViewPager extends ViewPager {

    private long interval = 1500;

    private final Runnable scrollRunnable = new Runnable() {
        @Override
        public void run() {
            PagerAdapter adapter = getAdapter();
            if (adapter != null && adapter.getCount() > 1) {
                // The modulo wraps the last page to the first: with 3 pages, from page 2 it goes
                // to (2 + 1) % 3 = 0.
                setCurrentItem((getCurrentItem() + 1) % adapter.getCount());
            }
            // Posts again even with fewer than two pages, so the loop keeps running and picks up a
            // changed interval at the next run.
            postDelayed(this, interval);
        }
    };

    public AutoScrollViewPager(Context context) {
        super(context);
    }

    public AutoScrollViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setInterval(long interval) {
        this.interval = interval;
    }

    /**
     * Starts turning the pages, the first time after delayTimeInMills.
     */
    public void startAutoScroll(int delayTimeInMills) {
        // Pending runs are cleared first, so repeated starts leave one loop rather than several.
        removeCallbacks(scrollRunnable);
        postDelayed(scrollRunnable, delayTimeInMills);
    }

    /**
     * Stops turning the pages once the pager leaves the screen.
     */
    @Override
    protected void onDetachedFromWindow() {
        removeCallbacks(scrollRunnable);
        super.onDetachedFromWindow();
    }
}
