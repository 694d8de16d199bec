/*
 * Builds one TextView tab per page inside a LinearLayout held by this horizontal scroll view, so a
 * strip wider than the view can scroll. notifyDataSetChanged rebuilds the tabs. It runs from
 * setViewPager and from the icon and title-size setters; no adapter observer is registered, so
 * after adapter data changes the client must call it. The pager calls this view as its page
 * listener. Each selection marks the tab selected, scrolls it to the middle and moves the
 * underline, and every event is forwarded to the client's listener.
 */
package com.miriria.widget.pageindicator;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A horizontal strip of tabs, one for each page of a ViewPager. A tab shows the page's icon when
 * the adapter gives one and its title otherwise; the selected tab is underlined and scrolled into
 * view. A tap selects the page, or tells the reselect listener when the page is already shown.
 */
public class TabPageIndicator extends HorizontalScrollView implements ViewPager.OnPageChangeListener {

    public interface OnTabReselectedListener {
        void onTabReselected(int position);
    }

    private final LinearLayout tabLayout;
    private final Paint indicatorPaint = new Paint();
    private final int indicatorHeight;
    private final int tabPadding;
    private ViewPager viewPager;
    private ViewPager.OnPageChangeListener listener;
    private OnTabReselectedListener tabReselectedListener;
    private boolean useIconIndicator;
    private int tabTitleSize;
    private int selectedIndex;

    private final OnClickListener tabClickListener = new OnClickListener() {
        @Override
        public void onClick(View view) {
            int newSelected = tabLayout.indexOfChild(view);
            // The reselect callback runs before the pager is told the page, and only when the
            // tapped page is already current; the pager is still told either way.
            if (viewPager.getCurrentItem() == newSelected && tabReselectedListener != null) {
                tabReselectedListener.onTabReselected(newSelected);
            }
            viewPager.setCurrentItem(newSelected);
        }
    };

    public TabPageIndicator(Context context) {
        this(context, null);
    }

    public TabPageIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        setHorizontalScrollBarEnabled(false);
        float density = getResources().getDisplayMetrics().density;
        indicatorHeight = (int) (3 * density);
        tabPadding = (int) (12 * density);
        tabLayout = new LinearLayout(context);
        // The wrap-content width lets the tab row grow past this view's width, which is what makes
        // it scroll.
        addView(tabLayout, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
    }

    public void setUseIconIndicator(boolean useIconIndicator) {
        this.useIconIndicator = useIconIndicator;
        // Rebuilds at once; before a pager is set, this only clears the empty row.
        notifyDataSetChanged();
    }

    /**
     * The title size in sp; 0 keeps the default size.
     */
    public void setTabTitleSize(int size) {
        tabTitleSize = size;
        notifyDataSetChanged();
    }

    public void setOnTabReselectedListener(OnTabReselectedListener listener) {
        tabReselectedListener = listener;
    }

    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        this.listener = listener;
    }

    public void setViewPager(ViewPager view) {
        if (viewPager != null) {
            viewPager.removeOnPageChangeListener(this);
        }
        viewPager = view;
        viewPager.addOnPageChangeListener(this);
        notifyDataSetChanged();
    }

    public void notifyDataSetChanged() {
        tabLayout.removeAllViews();
        PagerAdapter adapter = viewPager == null ? null : viewPager.getAdapter();
        if (adapter == null) {
            // With no pager or no adapter the row stays empty and selectedIndex keeps its old
            // value.
            return;
        }
        int count = adapter.getCount();
        for (int i = 0; i < count; i++) {
            Drawable icon = null;
            // Drawables are asked for only in icon mode. Otherwise any IconPagerAdapter, including
            // a drawable one, gives a resource id, and 0 means no icon.
            if (useIconIndicator && adapter instanceof IconPagerDrawableAdapter) {
                icon = ((IconPagerDrawableAdapter) adapter).getIconDrawable(i);
            } else if (adapter instanceof IconPagerAdapter) {
                int iconResId = ((IconPagerAdapter) adapter).getIconResId(i);
                icon = iconResId == 0 ? null : getResources().getDrawable(iconResId);
            }
            TextView tab = new TextView(getContext());
            tab.setGravity(Gravity.CENTER);
            tab.setPadding(tabPadding, 0, tabPadding, 0);
            // A tab with an icon shows it at its left with no title. In icon mode a null drawable
            // falls back to the title, not to the resource id.
            if (icon != null) {
                tab.setCompoundDrawablesWithIntrinsicBounds(icon, null, null, null);
            } else {
                CharSequence title = adapter.getPageTitle(i);
                tab.setText(title == null ? "" : title);
            }
            // A size of 0 or less keeps the TextView's default.
            if (tabTitleSize > 0) {
                tab.setTextSize(TypedValue.COMPLEX_UNIT_SP, tabTitleSize);
            }
            tab.setOnClickListener(tabClickListener);
            tabLayout.addView(tab, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.MATCH_PARENT));
        }
        // Keeps the selection in range after the page count shrinks: on page 5 with 3 pages it
        // selects 2. With no pages it becomes -1, which matches no tab.
        selectedIndex = Math.min(viewPager.getCurrentItem(), count - 1);
        setCurrentItem(selectedIndex);
        requestLayout();
    }

    private void setCurrentItem(int item) {
        selectedIndex = item;
        for (int i = 0; i < tabLayout.getChildCount(); i++) {
            // Marks exactly one tab selected, or none when the index matches no tab.
            tabLayout.getChildAt(i).setSelected(i == item);
        }
        final View selectedTab = tabLayout.getChildAt(item);
        if (selectedTab != null) {
            // The scroll is posted, so the tab's left and width are read after this call returns
            // and not while freshly added tabs still have no layout.
            post(new Runnable() {
                @Override
                public void run() {
                    // Centres the tab: a tab at left 300 and 100 px wide, in a 400 px strip,
                    // scrolls to 300 - 150 = 150.
                    smoothScrollTo(selectedTab.getLeft() - (getWidth() - selectedTab.getWidth()) / 2, 0);
                }
            });
        }
        invalidate();
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        View selectedTab = tabLayout.getChildAt(selectedIndex);
        if (selectedTab instanceof TextView) {
            // The bar takes the selected tab's current text colour, so it matches that tab's
            // title.
            indicatorPaint.setColor(((TextView) selectedTab).getCurrentTextColor());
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
        // The strip is updated before forwarding, so the client's listener sees the new selection
        // already drawn.
        setCurrentItem(position);
        if (listener != null) {
            listener.onPageSelected(position);
        }
    }
}
