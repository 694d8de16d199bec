/*
 * Offers two tabbed pages for choosing a font: .ttf files on the SD card, and fonts bundled in
 * other installed apps. The pages are linked to a SlidingTabLayout. The second page is fed by
 * findOtherAppsFonts, which scans every other app's assets when that page is created. The back key
 * goes first to the visible page if it implements FragmentBackPressed, and reaches the activity
 * only if the page declines it.
 */
package com.android.inputmethod.latin.kkuirearch;

import android.content.pm.ApplicationInfo;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;

import com.android.inputmethod.latin.kkuirearch.extras.ThemeItem;
import com.android.inputmethod.latin.kkuirearch.fragments.FontPickerOnSDFragment;
import com.android.inputmethod.latin.kkuirearch.fragments.FontPickerOtherAppsFragment;
import com.android.inputmethod.latin.kkuirearch.fragments.FontSettingFragment;
import com.android.inputmethod.latin.kkuirearch.fragments.FragmentBackPressed;
import com.android.inputmethod.latin.kkuirearch.views.SlidingTabLayout;

import emoji.keyboard.emoticonkeyboard.R;

import java.util.ArrayList;

/**
 * Picks a font: a .ttf file on the SD card, or one in another app's assets/fonts. The picked
 * font comes back with RESULT_OK in extra "font_item" (the pickers set it).
 */
public class FontPickerActivity extends AppCompatActivity {
    /**
     * Read by onBackPressed to find the page that is showing.
     */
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
                if (position == 0) {
                    return new FontPickerOnSDFragment();
                }
                // Any position other than 0 is the other-apps page. getCount limits positions to 0
                // and 1.
                FontPickerOtherAppsFragment otherApps = new FontPickerOtherAppsFragment();
                // The scan runs synchronously inside getItem, each time the adapter creates this
                // page.
                otherApps.updateFontInfo(findOtherAppsFonts());
                return otherApps;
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

    /** The .ttf files in assets/fonts of the other installed apps, one list an app. */
    @SuppressWarnings("unchecked")
    private ArrayList<ThemeItem>[] findOtherAppsFonts() {
        ArrayList<ArrayList<ThemeItem>> apps = new ArrayList<>();
        for (ApplicationInfo app : getPackageManager().getInstalledApplications(0)) {
            if (app.packageName.equals(getPackageName())) {
                continue;
            }
            ArrayList<ThemeItem> fonts = new ArrayList<>();
            try {
                // CONTEXT_IGNORE_SECURITY lets a context be created for any package, so its
                // AssetManager can list assets/fonts. A missing package or an I/O error is caught
                // below: it costs only that app's fonts, and the loop moves on to the next app.
                for (String file : createPackageContext(app.packageName, CONTEXT_IGNORE_SECURITY).getAssets().list("fonts")) {
                    // The extension test ignores case, so Font.TTF matches as well as font.ttf.
                    if (file.toLowerCase().endsWith(".ttf")) {
                        ThemeItem item = new ThemeItem();
                        item.type = FontSettingFragment.GRID_TYPE_FONT_FROM_APP;
                        item.name = file.replace(".ttf", "");
                        // fontPath is relative to the assets root of the package in packageName.
                        item.fontPath = "fonts/" + file;
                        item.packageName = app.packageName;
                        fonts.add(item);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // An app without any .ttf font gets no entry, so the returned array never holds an
            // empty list. Its order follows getInstalledApplications.
            if (!fonts.isEmpty()) {
                apps.add(fonts);
            }
        }
        // Building a generic array needs the unchecked cast that the annotation silences.
        return apps.toArray(new ArrayList[apps.size()]);
    }

    @Override
    public void onBackPressed() {
        FragmentManager fragmentManager = getSupportFragmentManager();
        // FragmentPagerAdapter tags each page it adds as android:switcher:<pager id>:<position>,
        // so this lookup finds the visible page. With position 1, it finds the other-apps page.
        Fragment page = fragmentManager.findFragmentByTag(
                "android:switcher:" + R.id.viewpager + ':' + mViewPager.getCurrentItem());
        // Back falls through to the activity when the page is not found, does not implement
        // FragmentBackPressed, or returns false.
        if (!(page instanceof FragmentBackPressed) || !((FragmentBackPressed) page).onBackPressed()) {
            super.onBackPressed();
        }
    }
}
