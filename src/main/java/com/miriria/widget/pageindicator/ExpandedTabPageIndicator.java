/*
 * Builds one equal-width ImageView tab per page of the pager's adapter and underlines the selected
 * tab. setViewPager makes this view the pager's page listener and the adapter's data observer. Any
 * data change rebuilds every tab, and page selections move the underline. The client's own page
 * listener is stored here and receives every pager event forwarded.
 */
package com.miriria.widget.pageindicator;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

/**
 * A row of icon tabs that share the whole width, one for each page of a ViewPager, with the
 * selected tab underlined. The tabs follow the adapter's data changes; a tap selects the page.
 */
public class ExpandedTabPageIndicator extends LinearLayout implements ViewPager.OnPageChangeListener {

    /**
     * A pager adapter that gives each tab its icon.
     */
    public interface IconPagerAdapter {
        Drawable getIcon(int index);
    }

    private final Paint indicatorPaint = new Paint();
    private final int indicatorHeight;
    private ViewPager viewPager;
    private PagerAdapter adapter;
    private ViewPager.OnPageChangeListener listener;
    private int selectedIndex;

    private final DataSetObserver adapterObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            notifyDataSetChanged();
        }
    };

    private final OnClickListener tabClickListener = new OnClickListener() {
        @Override
        public void onClick(View view) {
            // The child index equals the page index because the tabs are the only children and are
            // added in page order.
            viewPager.setCurrentItem(indexOfChild(view));
        }
    };

    public ExpandedTabPageIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setWillNotDraw(false);
        indicatorHeight = (int) (3 * getResources().getDisplayMetrics().density);
        indicatorPaint.setColor(Color.WHITE);
    }

    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        this.listener = listener;
    }

    public void setViewPager(ViewPager view) {
        if (viewPager != null) {
            viewPager.removeOnPageChangeListener(this);
        }
        // The old adapter is unhooked, so its later changes no longer rebuild these tabs. The
        // adapter is captured only here, so an adapter set on the pager later is not followed.
        if (adapter != null) {
            adapter.unregisterDataSetObserver(adapterObserver);
        }
        viewPager = view;
        viewPager.addOnPageChangeListener(this);
        adapter = view.getAdapter();
        if (adapter != null) {
            adapter.registerDataSetObserver(adapterObserver);
        }
        notifyDataSetChanged();
    }

    /**
     * Rebuilds from scratch, and each tab gets width 0 and weight 1: 4 tabs on 400 px get 100 px
     * each. It reads the pager's current item, so it runs only once a pager is set.
     */
    private void notifyDataSetChanged() {
        removeAllViews();
        int count = adapter == null ? 0 : adapter.getCount();
        for (int i = 0; i < count; i++) {
            ImageView tab = new ImageView(getContext());
            tab.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            // An adapter without the nested icon interface gives blank tabs that still respond to
            // taps.
            if (adapter instanceof IconPagerAdapter) {
                tab.setImageDrawable(((IconPagerAdapter) adapter).getIcon(i));
            }
            tab.setOnClickListener(tabClickListener);
            addView(tab, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
        }
        selectedIndex = viewPager.getCurrentItem();
        invalidate();
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        // getChildAt gives null for an index with no tab, as when there are no pages, and then no
        // underline is drawn.
        View selectedTab = getChildAt(selectedIndex);
        if (selectedTab != null) {
            // Drawn after the children, so the 3 dp bar lies over the bottom of the selected tab.
            canvas.drawRect(selectedTab.getLeft(), getHeight() - indicatorHeight, selectedTab.getRight(),
                    getHeight(), indicatorPaint);
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        if (listener != null) {
            listener.onPageScrollStateChanged(state);
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        if (listener != null) {
            listener.onPageScrolled(position, positionOffset, positionOffsetPixels);
        }
    }

    @Override
    public void onPageSelected(int position) {
        // Stored before the redraw because dispatchDraw reads it.
        selectedIndex = position;
        invalidate();
        if (listener != null) {
            listener.onPageSelected(position);
        }
    }
}
