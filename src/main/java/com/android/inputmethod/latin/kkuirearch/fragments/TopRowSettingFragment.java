/*
 * Shows the top-row setting as a TopRowSettingLayout and keeps it in sync with the string
 * preference show_top_number_row_emoji, where "0" hides the row, "1" shows numbers and "2" shows
 * emoji. onCreateView reads the stored value to preselect a mode, and onTopRowSettingChanged
 * writes the user's choice back. The layout's preview request is forwarded to the host activity's
 * theme preview dialog.
 */
package com.android.inputmethod.latin.kkuirearch.fragments;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.android.inputmethod.latin.kkuirearch.KKEmojiSetupActivity;
import com.android.inputmethod.latin.kkuirearch.views.OnShowCurrentInputMethodListener;
import com.android.inputmethod.latin.kkuirearch.views.TopRowSettingLayout;
import com.umeng.analytics.MobclickAgent;

import emoji.keyboard.emoticonkeyboard.R;

public class TopRowSettingFragment extends BaseFragment implements TopRowSettingLayout.OnTopRowSettingChangedListener, OnShowCurrentInputMethodListener {

    /**
     * These strings must match the case labels in onCreateView, since the value is written as text
     * and decoded back to an int when read.
     */
    private static final String TOP_ROW_SETTING_VALUE_HIDE = "0";
    private static final String TOP_ROW_SETTING_VALUE_SHOW_NUMBER = "1";
    private static final String TOP_ROW_SETTING_VALUE_SHOW_EMOJI = "2";

    private SharedPreferences mPreference;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.top_row_setting_layout, container, false);
        TopRowSettingLayout layout = (TopRowSettingLayout) rootView;
        layout.setOnTopRowSettingChangedListener(this);
        // mPreference is only set here, so onTopRowSettingChanged relies on the view having been
        // created first.
        mPreference = PreferenceManager.getDefaultSharedPreferences(getActivity());
        String topRowSetting = mPreference.getString("show_top_number_row_emoji", "0");
        // Integer.decode throws NumberFormatException on a non-numeric stored value; a number
        // outside 0 to 2 matches no case and leaves the layout's default selection.
        switch (Integer.decode(topRowSetting)) {
            case 0: {
                layout.selectMode(TopRowSettingLayout.TopRowMode.HIDE);
                break;
            }
            case 1: {
                layout.selectMode(TopRowSettingLayout.TopRowMode.SHOW_NUMBER_ROW);
                break;
            }
            case 2 : {
                layout.selectMode(TopRowSettingLayout.TopRowMode.SHOW_EMOJI_ROW);
                break;
            }
        }
        layout.setOnShowCurrentInputMethodListener(this);
        return rootView;
    }

    @Override
    public void onTopRowSettingChanged(TopRowSettingLayout.TopRowMode mode) {
        switch (mode) {
            case HIDE: {
                // Stored as a String, not an int, because onCreateView reads it back with
                // getString.
                mPreference.edit().putString("show_top_number_row_emoji", TOP_ROW_SETTING_VALUE_HIDE).apply();
                break;
            }
            case SHOW_NUMBER_ROW: {
                mPreference.edit().putString("show_top_number_row_emoji", TOP_ROW_SETTING_VALUE_SHOW_NUMBER).apply();
                break;
            }
            case SHOW_EMOJI_ROW: {
                mPreference.edit().putString("show_top_number_row_emoji", TOP_ROW_SETTING_VALUE_SHOW_EMOJI).apply();
                break;
            }
        }

    }
    
    
    /**
     * Assumes the host activity is KKEmojiSetupActivity; any other host makes this cast throw
     * ClassCastException.
     */
    @Override
    public void onShowCurrentInputMethod() {
        ((KKEmojiSetupActivity)getActivity()).showThemePreviewDialog();
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart(getString(R.string.layout_setting_top_row_page_title));
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(getString(R.string.layout_setting_top_row_page_title));
    }
}
