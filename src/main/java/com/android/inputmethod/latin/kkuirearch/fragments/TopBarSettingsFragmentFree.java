/*
 * Shows the free variant of the top-bar settings from its own preference XML, with no listeners or
 * enable logic, and reports page start and end to analytics under the same title as the full
 * screen.
 */
package com.android.inputmethod.latin.kkuirearch.fragments;

import android.os.Bundle;
import android.preference.PreferenceFragment;

import com.umeng.analytics.MobclickAgent;

import emoji.keyboard.emoticonkeyboard.R;

public class TopBarSettingsFragmentFree  extends PreferenceFragment {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.prefs_top_bar_settings_free);
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart(getString(R.string.top_bar_pref_name));
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(getString(R.string.top_bar_pref_name));
    }
}
