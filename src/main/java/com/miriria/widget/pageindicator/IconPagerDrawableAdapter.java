/*
 * Adds run-time drawables; TabPageIndicator asks for them only after setUseIconIndicator(true),
 * and otherwise uses getIconResId.
 */
package com.miriria.widget.pageindicator;

import android.graphics.drawable.Drawable;

/**
 * An icon adapter whose icons are drawables built at run time; a {@link TabPageIndicator} set to
 * use icon indicators shows them in place of the titles.
 */
public interface IconPagerDrawableAdapter extends IconPagerAdapter {
    Drawable getIconDrawable(int index);
}
