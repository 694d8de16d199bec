/*
 * Shows one theme category. The toolbar title is the category name from the intent, the
 * description goes into category_des, and an OnlineThemeFragment loads the category's themes from
 * CATEGORY_THEMES_URL with the encoded name appended.
 */
package com.android.inputmethod.latin.kkuirearch;

import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.TextView;

import com.android.inputmethod.latin.kkuirearch.fragments.OnlineThemeFragment;
import com.android.inputmethod.latin.kkuirearch.fragments.ThemeManagerFragment;

import emoji.keyboard.emoticonkeyboard.R;

/** One theme category ("category_name", "category_des"): its description and its themes. */
public class CategoryDetailActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_category_detail);
        String name = getIntent().getStringExtra("category_name");
        HelpUsActivity.setUpToolbar(this, R.string.category_theme_page_title);
        // Set after setUpToolbar, so the category name replaces the resource title set there.
        getSupportActionBar().setTitle(name);
        ((TextView) findViewById(R.id.category_des)).setText(getIntent().getStringExtra("category_des"));
        if (savedInstanceState == null) {
            // Added only on first creation, because after recreation the fragment manager restores
            // the existing fragment. Uri.encode escapes the name, so a space becomes %20.
            getSupportFragmentManager().beginTransaction().replace(R.id.contents, OnlineThemeFragment.newInstance(
                    ThemeManagerFragment.CATEGORY_THEMES_URL + Uri.encode(name), "categoryDetailfragment")).commit();
        }
    }
}
