/*
 * Logs an analytics event each time the pager owned by a TopMenuPopupViewPager settles on its
 * second page, the quick-response page. Scroll progress and scroll state callbacks are ignored.
 */
package com.android.inputmethod.keyboard;

import android.support.v4.view.ViewPager;

import com.android.inputmethod.latin.LatinIME;
import emoji.keyboard.emoticonkeyboard.extras.EventTracker;

final class QuickResponsePageListener implements ViewPager.OnPageChangeListener {
    final TopMenuPopupViewPager popupViewPager;

    QuickResponsePageListener(TopMenuPopupViewPager popupViewPager) {
        this.popupViewPager = popupViewPager;
    }

    @Override
    public final void onPageScrollStateChanged(int pos) {
        // Do nothing
    }

    @Override
    public final void onPageScrolled(int pos, float posOffset, int posOffsetPixels) {
        // Do nothing
    }

    @Override
    public final void onPageSelected(int pos) {
        // Reads the pager's current item rather than pos. Item 1 is the quick-response list built
        // by TopMenuPagerAdapter. The popup's keyboardActionListener is cast to LatinIME, so it
        // must be one by the time a page is selected.
        if (popupViewPager.viewPager.getCurrentItem() == 1) {
            EventTracker.logEvent(((LatinIME) popupViewPager.keyboardActionListener).getApplication(), "QUICK_RESPONSE");
        }
    }
}
