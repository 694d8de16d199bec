/*
 * TabPageIndicator only sees this on adapters that are also PagerAdapters, whose getCount this
 * matches.
 */
package com.miriria.widget.pageindicator;

/**
 * A pager adapter that gives each page an icon for its tab in a {@link TabPageIndicator}.
 */
public interface IconPagerAdapter {
    /**
     * The drawable resource of the tab icon at index, or 0 for a tab that shows its title.
     */
    int getIconResId(int index);

    int getCount();
}
