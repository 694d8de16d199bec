/*
 * Builds a preference screen from R.xml.help_us with three entries handled by one click listener
 * that switches on the preference key. Rate opens the market page for this app's own package.
 * Translation help goes through PromotionHelper. Special thanks does nothing. The click handler
 * returns false, so each preference's default click handling still runs. Page start and end are
 * reported to MobclickAgent in onResume and onPause.
 */
package com.android.inputmethod.latin.kkuirearch.fragments;

import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceFragment;

import com.miriria.promotion.MarketUtils;
import com.miriria.promotion.PromotionHelper;
import com.umeng.analytics.MobclickAgent;

import emoji.keyboard.emoticonkeyboard.R;

public class HelpUsFragment extends PreferenceFragment implements Preference.OnPreferenceClickListener {
    public static final String RATE = "pref_rate";
    public static final String TRANSLATION_HELP = "pref_translation_help";
    public static final String SPECIAL_THANKS = "pref_special_thanks";

    private Preference mRate;
    private Preference mTranslationHelp;
    private Preference mSpecialThanks;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.help_us);
        init();
    }

    private void init() {
        // All three keys must exist in help_us, because the results are used below without a null
        // check.
        mRate = findPreference(RATE);
        mTranslationHelp = findPreference(TRANSLATION_HELP);
        mSpecialThanks = findPreference(SPECIAL_THANKS);

        mRate.setOnPreferenceClickListener(this);
        mTranslationHelp.setOnPreferenceClickListener(this);
        mSpecialThanks.setOnPreferenceClickListener(this);
    }

    @Override
    public boolean onPreferenceClick(Preference preference) {
        final String key = preference.getKey();
        if (RATE.equals(key)) {
            MarketUtils.openMarketPage(getActivity(), getActivity().getPackageName());
        } else if (TRANSLATION_HELP.equals(key)) {
            PromotionHelper.openTranslationHelp(getActivity());
        } else if (SPECIAL_THANKS.equals(key)) {
            // no action for this entry
        }
        return false;
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart(getString(R.string.help_us));
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(getString(R.string.help_us));
    }
}
