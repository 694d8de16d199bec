/*
 * Draws a selection indicator under one child of a horizontal row of tab views, plus a border line
 * across the bottom. setScrollPosition stores a child index and a fractional offset toward the
 * next child, then invalidates. onDraw uses those two values to interpolate the indicator's edges
 * and colour between the selected child and its right neighbour. Indicator colours come from
 * tabColorizer when one is set, otherwise from defaultTabColorizer. The border colour is the
 * theme's foreground colour with its alpha replaced.
 */
package com.android.inputmethod.latin.kkuirearch.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.TypedValue;
import android.view.View;
import android.widget.LinearLayout;

final class TabStrip extends LinearLayout {

    private static final int DEFAULT_BOTTOM_BORDER_THICKNESS_DIPS = 0;
    private static final byte DEFAULT_BOTTOM_BORDER_COLOR_ALPHA = 0x26;
    private static final int SELECTED_INDICATOR_THICKNESS_DIPS = 3;
    final SimpleTabColorizer defaultTabColorizer;
    private final int bottomBorderThickness;
    private final Paint bottomBorderPaint;
    private final int selectedIndicatorThickness;
    private final Paint selectedIndicatorPaint;

    private final int bottomBorderColor;

    private int selectedPosition;
    private float selectionOffset;
    SlidingTabLayout.TabColorizer tabColorizer;

    TabStrip(Context context) {
        super(context, null);
        // LinearLayout skips onDraw by default, so without this neither the indicator nor the
        // border would be painted.
        setWillNotDraw(false);
        final float density = this.getResources().getDisplayMetrics().density;
        TypedValue outValue = new TypedValue();
        context.getTheme().resolveAttribute(android.R.attr.colorForeground, outValue, true);
        // With resolveRefs true, outValue.data holds the final ARGB colour of colorForeground
        // rather than a resource reference.
        final int themeForegroundColor = outValue.data;
        // Keeps the theme colour's RGB and sets alpha to 0x26 (38 of 255), giving a faint line.
        bottomBorderColor = setColorAlpha(themeForegroundColor, DEFAULT_BOTTOM_BORDER_COLOR_ALPHA);
        defaultTabColorizer = new SimpleTabColorizer();
        defaultTabColorizer.colors = new int[]{0xFF33B5E5};
        // The cast truncates: a 3 dip thickness at density 1.5 gives 4.5 and becomes 4 px, and the
        // 0 dip border gives 0 px at any density.
        bottomBorderThickness = (int) (DEFAULT_BOTTOM_BORDER_THICKNESS_DIPS * density);
        bottomBorderPaint = new Paint();
        bottomBorderPaint.setColor(bottomBorderColor);

        selectedIndicatorThickness = (int) (SELECTED_INDICATOR_THICKNESS_DIPS * density);
        selectedIndicatorPaint = new Paint();
    }

    /**
     * positionOffset is the fraction of the way from position toward position + 1, and 0 draws the
     * indicator exactly under position.
     */
    void setScrollPosition(int position, float positionOffset) {
        selectedPosition = position;
        this.selectionOffset = positionOffset;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        final int height = getHeight();
        final int childCount = getChildCount();
        final SlidingTabLayout.TabColorizer tabColorizer =
                this.tabColorizer != null ? this.tabColorizer : defaultTabColorizer;

        if (childCount > 0) {
            // selectedPosition must index an existing child, because getChildAt returns null for
            // an out-of-range index.
            View selectedTitle = getChildAt(selectedPosition);
            int left = selectedTitle.getLeft();
            int right = selectedTitle.getRight();
            int color = tabColorizer.getIndicatorColor(selectedPosition);

            // Interpolation only happens while the offset is positive and a next child exists;
            // otherwise the indicator sits exactly under the selected child.
            if (selectionOffset > 0f && selectedPosition < (getChildCount() - 1)) {
                int nextColor = tabColorizer.getIndicatorColor(selectedPosition + 1);
                if (color != nextColor) {
                    // The next colour is weighted by the offset, so at 0.25 the result is 25% next
                    // colour and 75% current colour.
                    color = blendColors(nextColor, color, selectionOffset);
                }

                View nextTitle = getChildAt(selectedPosition + 1);
                // Linear interpolation between the two children's edges: current left 0, next left
                // 100, offset 0.25 gives 25; the right edge is computed the same way.
                left = (int) (selectionOffset * nextTitle.getLeft() +
                        (1.0f - selectionOffset) * left);
                right = (int) (selectionOffset * nextTitle.getRight() +
                        (1.0f - selectionOffset) * right);
            }

            selectedIndicatorPaint.setColor(color);

            canvas.drawRect(left, height - selectedIndicatorThickness, right,
                    height, selectedIndicatorPaint);
        }

        // Painted after the indicator, so where both overlap at the bottom edge the border is
        // drawn on top.
        canvas.drawRect(0, height - bottomBorderThickness, getWidth(), height, bottomBorderPaint);
    }

    /**
     * Color.argb takes alpha as an int; the byte widens without sign problems because 0x26 is
     * positive.
     */
    private int setColorAlpha(int color, byte alpha) {
        return Color.argb(alpha, Color.red(color), Color.green(color), Color.blue(color));
    }

    /**
     * Blends each RGB channel separately and truncates; red 255 and 0 at ratio 0.5 gives 127.5,
     * stored as 127. Color.rgb makes the result fully opaque, so input alphas are dropped.
     */
    private int blendColors(int color1, int color2, float ratio) {
        final float inverseRation = 1f - ratio;
        float r = (Color.red(color1) * ratio) + (Color.red(color2) * inverseRation);
        float g = (Color.green(color1) * ratio) + (Color.green(color2) * inverseRation);
        float b = (Color.blue(color1) * ratio) + (Color.blue(color2) * inverseRation);
        return Color.rgb((int) r, (int) g, (int) b);
    }

    /**
     * Cycles through colors by position modulo its length, so with the single default colour every
     * tab gets that colour; colors must be non-empty.
     */
    static final class SimpleTabColorizer implements SlidingTabLayout.TabColorizer {
        int[] colors;

        @Override
        public final int getIndicatorColor(int position) {
            return colors[position % colors.length];
        }
    }
}
