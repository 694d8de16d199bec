/*
 * Builds the top-bar settings screen as a set of checkboxes, one per top-bar button, plus a "hide
 * all" checkbox that greys out the others while it is checked. onCreate loads the preference XML,
 * caches each checkbox, and sets each one's enabled state from the stored hide-all value and from
 * whether the voice button can be shown at all. Every click on a checkbox pops up the soft
 * keyboard on a dummy EditText in the host activity, so the change can be seen at once. The
 * hide-all listener reads mIsVoiceInputBtnShown when it fires, so it depends on onCreate having
 * computed that field first.
 */
package com.android.inputmethod.latin.kkuirearch.fragments;

import android.content.Context;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceGroup;
import android.preference.PreferenceManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.android.inputmethod.latin.InputFeatureSupport;
import com.android.inputmethod.latin.settings.SettingsValues;
import com.miriria.promotion.utils.PromotionUtils;
import com.umeng.analytics.MobclickAgent;

import emoji.keyboard.emoticonkeyboard.R;

public class TopBarSettingsFragment extends PreferenceFragment {

    public static final String PREF_KEY_TOP_BAR_GROUP = "top_bar_settings_screen";

    public static final String PREF_TOP_BAR_NEW_HINT = "top_bar_new_hint";
    public static final String PREF_KEY_TOP_BAR_SETTINGS = "top_bar_settings";

    public static final String PREF_KEY_TOP_BAR_THEME = "top_bar_theme";

    public static final String PREF_KEY_TOP_BAR_SHUFFLE = "top_bar_shuffle";

    public static final String PREF_KEY_TOP_BAR_MIC = "top_bar_mic";

    public static final String PREF_KEY_TOP_BAR_SEARCH = "top_bar_search";

    public static final String PREF_KEY_TOP_BAR_GIF = "top_bar_gif";

    public static final String PREF_KEY_TOP_BAR_STICKER = "top_bar_sticker";

    public static final String PREF_KEY_TOP_BAR_HIDE_ALL = "top_bar_hide_all";

    private CheckBoxPreference mSettingsPref;

    private CheckBoxPreference mThemePref;

    private CheckBoxPreference mShufflePref;

    private CheckBoxPreference mMicPref;

    private CheckBoxPreference mSearchPref;

    private CheckBoxPreference mGifPref;

    private CheckBoxPreference mStickerPref;

    private CheckBoxPreference mHideAllPref;

    private PreferenceGroup mPreferenceGroup;

    /**
     * Text field looked up in the host activity's layout, not this fragment's; it only exists so
     * that showSoftInput has a view to attach the keyboard to.
     */
    private EditText mEdit;

    private InputMethodManager mImm;

    /**
     * True only when voice input is supported and its key is enabled; set once in onCreate and
     * read later by the hide-all listener.
     */
    boolean mIsVoiceInputBtnShown;

    @SuppressWarnings("deprecation")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final Context context = getActivity();
        mEdit = (EditText) getActivity().findViewById(R.id.dummy_edit_view);
        mImm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);

        addPreferencesFromResource(R.xml.prefs_top_bar_settings);

        mPreferenceGroup = (PreferenceGroup) findPreference(PREF_KEY_TOP_BAR_GROUP);
        mSettingsPref = (CheckBoxPreference) findPreference(PREF_KEY_TOP_BAR_SETTINGS);
        mThemePref = (CheckBoxPreference) findPreference(PREF_KEY_TOP_BAR_THEME);
        mShufflePref = (CheckBoxPreference) findPreference(PREF_KEY_TOP_BAR_SHUFFLE);
        mMicPref = (CheckBoxPreference) findPreference(PREF_KEY_TOP_BAR_MIC);
        mSearchPref = (CheckBoxPreference) findPreference(PREF_KEY_TOP_BAR_SEARCH);
        mGifPref = (CheckBoxPreference) findPreference(PREF_KEY_TOP_BAR_GIF);
        mStickerPref = (CheckBoxPreference) findPreference(PREF_KEY_TOP_BAR_STICKER);
        mHideAllPref = (CheckBoxPreference) findPreference(PREF_KEY_TOP_BAR_HIDE_ALL);

        // newValue is the state the checkbox is about to take, so the other checkboxes follow the
        // new value rather than the still-stored one; returning true lets the change be saved.
        mHideAllPref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {

            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                boolean enable = !((Boolean)newValue).booleanValue();
                mSettingsPref.setEnabled(enable);
                mThemePref.setEnabled(enable);
                mShufflePref.setEnabled(enable);
                mGifPref.setEnabled(enable);
                mStickerPref.setEnabled(enable);
                // Keeps the same rule as onCreate: the search checkbox is removed for users for
                // whom PromotionUtils.isChineseUser returns true, and is otherwise enabled along
                // with the rest.
                if (PromotionUtils.isChineseUser(context)) {
                    mPreferenceGroup.removePreference(mSearchPref);
                } else {
                    mSearchPref.setEnabled(enable);
                }
                //Voice input feature may be disabled or the voice input button not shown
                if (!mIsVoiceInputBtnShown) {
                    mMicPref.setEnabled(false);
                } else {
                    mMicPref.setEnabled(enable);
                }
                return true;
            }
        });

        // Defaults to false, so on a first run with nothing stored every checkbox starts enabled.
        boolean isEnableForAll = !mHideAllPref.getSharedPreferences().getBoolean(
                PREF_KEY_TOP_BAR_HIDE_ALL, false);
        mSettingsPref.setEnabled(isEnableForAll);
        mThemePref.setEnabled(isEnableForAll);
        mShufflePref.setEnabled(isEnableForAll);
        mGifPref.setEnabled(isEnableForAll);
        mStickerPref.setEnabled(isEnableForAll);
        // May be overridden just below: the voice check runs after this line and forces the mic
        // checkbox off when the button cannot be shown.
        mMicPref.setEnabled(isEnableForAll);

        // The listener field is already set here even though it is declared below, because field
        // initializers run when the fragment is constructed, before onCreate.
        mHideAllPref.setOnPreferenceClickListener(preferenceClickListener);
        mSettingsPref.setOnPreferenceClickListener(preferenceClickListener);
        mThemePref.setOnPreferenceClickListener(preferenceClickListener);
        mShufflePref.setOnPreferenceClickListener(preferenceClickListener);
        mGifPref.setOnPreferenceClickListener(preferenceClickListener);
        mStickerPref.setOnPreferenceClickListener(preferenceClickListener);
        mMicPref.setOnPreferenceClickListener(preferenceClickListener);

        // Voice input feature may be disabled
        boolean voiceInputSupported = InputFeatureSupport.getInstance().isVoiceInputSupported();
        boolean voiceInputKeyEnabled = SettingsValues.isVoiceInputKeyEnabled(
                PreferenceManager.getDefaultSharedPreferences(context), context.getResources());
        mIsVoiceInputBtnShown = voiceInputSupported && voiceInputKeyEnabled;

        if (!mIsVoiceInputBtnShown) {
            mMicPref.setEnabled(false);
            // Besides greying the mic checkbox out, the stored value is cleared, so a mic setting
            // saved earlier cannot keep the button on once voice input is unavailable.
            mMicPref.getSharedPreferences().edit()
                    .putBoolean(PREF_KEY_TOP_BAR_MIC, false).apply();
        }

        if (PromotionUtils.isChineseUser(context)) {
            mPreferenceGroup.removePreference(mSearchPref);
        } else {
            mSearchPref.setEnabled(isEnableForAll);
            mSearchPref.setOnPreferenceClickListener(preferenceClickListener);
        }
        // Writes true to top_bar_new_hint in the default shared preferences each time this screen
        // is created.
        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putBoolean(PREF_TOP_BAR_NEW_HINT, true).apply();
    }

    /**
     * Shared by all the checkboxes; it does not look at which one was clicked, and returning true
     * marks the click as handled.
     */
    private Preference.OnPreferenceClickListener preferenceClickListener =
            new Preference.OnPreferenceClickListener() {

                @Override
                public boolean onPreferenceClick(Preference preference) {
                    //enable software keyboard within the application
                    mImm.showSoftInput(mEdit, InputMethodManager.SHOW_IMPLICIT);
                    return true;
                }
            };

    @Override
    public void onResume() {
        super.onResume();
        // Starts analytics page tracking under the screen's title string; onPause ends it under
        // the same string, so the two calls must stay paired.
        MobclickAgent.onPageStart(getString(R.string.top_bar_pref_name));
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(getString(R.string.top_bar_pref_name));
    }
}
