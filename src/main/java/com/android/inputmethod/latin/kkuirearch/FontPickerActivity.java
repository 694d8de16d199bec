package com.android.inputmethod.latin.kkuirearch;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;

import com.android.inputmethod.latin.kkuirearch.fragments.FontPickerOnSDFragment;
import com.android.inputmethod.latin.kkuirearch.fragments.FontPickerOtherAppsFragment;
import com.android.inputmethod.latin.kkuirearch.fragments.FragmentBackPressed;
import com.android.inputmethod.latin.kkuirearch.views.SlidingTabLayout;

import emoji.keyboard.emoticonkeyboard.R;

/**
 * Picks a font: a .ttf file on the SD card, or one in another app's assets/fonts. The picked
 * font comes back with RESULT_OK in extra "font_item" (the pickers set it).
 */
public class FontPickerActivity extends AppCompatActivity {
    private ViewPager mViewPager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_font_picker);
        HelpUsActivity.setUpToolbar(this, R.string.font_picker_title);
        mViewPager = (ViewPager) findViewById(R.id.viewpager);
        mViewPager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                return position == 0 ? new FontPickerOnSDFragment() : new FontPickerOtherAppsFragment();
            }

            @Override
            public int getCount() {
                return 2;
            }

            @Override
            public CharSequence getPageTitle(int position) {
                return getString(position == 0 ? R.string.font_picker_title_on_sdcard
                        : R.string.font_picker_title_other_apps);
            }
        });
        SlidingTabLayout slidingTab = (SlidingTabLayout) findViewById(R.id.indicator_tab);
        slidingTab.setCustomTabView(R.layout.sliding_tab_indicator);
        slidingTab.setSelectedIndicatorColors(getResources().getColor(R.color.white));
        slidingTab.setDistributeEvenly(true);
        slidingTab.setViewPager(mViewPager);
    }

    @Override
    public void onBackPressed() {
        FragmentManager fragmentManager = getSupportFragmentManager();
        Fragment page = fragmentManager.findFragmentByTag(
                "android:switcher:" + R.id.viewpager + ':' + mViewPager.getCurrentItem());
        if (!(page instanceof FragmentBackPressed) || !((FragmentBackPressed) page).onBackPressed()) {
            super.onBackPressed();
        }
    }
}
