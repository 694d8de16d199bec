/*
 * Draws a page-position bar: the width is split into pageCount equal slots, and a bar one slot
 * wide, covering the top two thirds of the height, sits at the current page plus the scroll
 * offset. setPageScroll stores the position and invalidates the view to trigger a redraw.
 */
package com.android.inputmethod.keyboard;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import emoji.keyboard.emoticonkeyboard.R;

public class EmojiCategoryPageIndicatorView extends LinearLayout {
	private final Paint pagePaint= new Paint();
	
	private int pageCount;
	private int currentPage;
	private float pageOffset;
	
	public EmojiCategoryPageIndicatorView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.pageCount= 0;
		this.currentPage= 0;
		this.pageOffset= 0.0f;
		pagePaint.setColor(context.getResources().getColor(
				R.color.emoji_category_page_id_view_foreground));
	}
	
	public EmojiCategoryPageIndicatorView(Context context){
		this(context,null);
	}

	public final void setPageScroll(int pageCount, int currentPage, float pageOffset) {
		this.pageCount= pageCount;
		this.currentPage= currentPage;
		this.pageOffset= pageOffset;
		invalidate();
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		// With one page or none there is nothing to indicate, so no bar is drawn.
		if (pageCount <= 1) {
			canvas.drawColor(Color.TRANSPARENT);
		}
		else {
			final float viewHeight= getHeight();
			final float pageWidth= getWidth() / (float)pageCount;
			// Example: width 300, 3 pages, current page 1 and offset 0.5 give a 100 px slot and a
			// bar from 150 to 250.
			final float currentPageLeft= currentPage * pageWidth + pageOffset * pageWidth;
			canvas.drawRect(currentPageLeft, 0.0f,
					currentPageLeft + pageWidth, viewHeight * 0.66f, pagePaint);
		}
	}
}
