/*
 * Draws one short horizontal bar per page of the attached ViewPager, centred in the view, with the
 * current page's bar opaque white and the rest partly transparent white. A redraw happens on page
 * selection, and each draw reads the count and current page from the pager.
 */
package com.miriria.widget.pageindicator;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

/**
 * A centred row of short lines, one for each page of a ViewPager, with the current page's line
 * drawn bright.
 */
public class LinePageIndicator extends View {

    private final Paint pagePaint = new Paint();
    private final Paint currentPaint = new Paint();
    private final float lineWidth;
    private final float gapWidth;
    private final float strokeWidth;
    private ViewPager viewPager;

    private final ViewPager.SimpleOnPageChangeListener pageListener = new ViewPager.SimpleOnPageChangeListener() {
        @Override
        public void onPageSelected(int position) {
            invalidate();
        }
    };

    public LinePageIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Sizes are density-independent: at density 2 a line is 24 px, a gap 8 px and the stroke 4
        // px.
        float density = getResources().getDisplayMetrics().density;
        lineWidth = 12 * density;
        gapWidth = 4 * density;
        strokeWidth = 2 * density;
        pagePaint.setColor(0x66FFFFFF);
        currentPaint.setColor(0xFFFFFFFF);
    }

    public void setViewPager(ViewPager view) {
        if (viewPager != null) {
            viewPager.removeOnPageChangeListener(pageListener);
        }
        viewPager = view;
        viewPager.addOnPageChangeListener(pageListener);
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Only the stroke plus vertical padding, truncated to whole pixels.
        int height = (int) strokeWidth + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int count = viewPager == null || viewPager.getAdapter() == null ? 0 : viewPager.getAdapter().getCount();
        if (count == 0) {
            return;
        }
        float step = lineWidth + gapWidth;
        // The row is count lines plus count - 1 gaps. With the sizes above and 3 pages it is 3 *
        // 32 - 8 = 88 px, so in a 200 px view it starts at 56 and the lines cover 56-80, 88-112
        // and 120-144.
        float left = (getWidth() - (step * count - gapWidth)) / 2f;
        // Puts the stroke in the vertical middle of the view.
        float top = (getHeight() - strokeWidth) / 2f;
        int current = viewPager.getCurrentItem();
        for (int i = 0; i < count; i++) {
            float x = left + step * i;
            canvas.drawRect(x, top, x + lineWidth, top + strokeWidth, i == current ? currentPaint : pagePaint);
        }
    }
}
