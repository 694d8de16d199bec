/*
 * Lets the user pick one of four keyboard layout modes (full, left, right or thumb), stored as an
 * int from 0 to 3 under keyboard_layout_style_id in default preferences. onCreateView reads the
 * stored int, maps it to a RelayoutMode and checks the matching radio button;
 * onRelayoutSettingChanged maps the chosen mode back and saves it. The host activity must be a
 * KKEmojiSetupActivity, which shows the preview dialog on request.
 */
package com.android.inputmethod.latin.kkuirearch.fragments;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;

import com.android.inputmethod.latin.kkuirearch.KKEmojiSetupActivity;
import com.android.inputmethod.latin.kkuirearch.views.OnShowCurrentInputMethodListener;
import com.android.inputmethod.latin.kkuirearch.views.RelayoutSetting;
import com.android.inputmethod.latin.kkuirearch.views.RelayoutSetting.RelayoutMode;
import com.android.inputmethod.latin.kkuirearch.views.RelayoutSetting.RelayoutSettingListener;
import com.umeng.analytics.MobclickAgent;

import emoji.keyboard.emoticonkeyboard.R;

public class RelayoutSettingFragment extends BaseFragment implements RelayoutSettingListener, OnShowCurrentInputMethodListener {

    /**
     * Stored ints for each mode; any other stored value reads back as FULL.
     */
    private static final int RELAYOUT_SETTING_VALUE_FULL = 0;
    private static final int RELAYOUT_SETTING_VALUE_LEFT = 1;
    private static final int RELAYOUT_SETTING_VALUE_RIGHT = 2;
    private static final int RELAYOUT_SETTING_VALUE_THUMB = 3;

    private SharedPreferences mPreference;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.relayout_setting_layout, container, false);
        RelayoutSetting relayoutSetting = (RelayoutSetting) view;
        relayoutSetting.setOnRelayoutSettingChangeListener(this);
        // onRelayoutSettingChanged writes through this, so it has to be set before any user choice
        // arrives.
        mPreference = PreferenceManager.getDefaultSharedPreferences(getActivity());
        int styleId = mPreference.getInt("keyboard_layout_style_id", RELAYOUT_SETTING_VALUE_FULL);
        RelayoutMode relayoutMode = RelayoutMode.FULL;
        switch (styleId) {
            case RELAYOUT_SETTING_VALUE_LEFT:
                relayoutMode = RelayoutMode.LEFT;
                break;
            case RELAYOUT_SETTING_VALUE_RIGHT:
                relayoutMode = RelayoutMode.RIGHT;
                break;
            case RELAYOUT_SETTING_VALUE_THUMB:
                relayoutMode = RelayoutMode.THUMB;
                break;
            case RELAYOUT_SETTING_VALUE_FULL:
            default:
                break;
        }
        // Tags are compared by reference with the enum constant, so each button's tag must be the
        // RelayoutMode itself; a stored 2 checks the button tagged RIGHT.
        for (RadioButton radioButton : relayoutSetting.radioButtons) {
            if (radioButton.getTag() == relayoutMode) {
                radioButton.setChecked(true);
            }
        }
        relayoutSetting.setOnShowCurrentInputMethodListener(this);
        return view;
    }

    @Override
    public void onRelayoutSettingChanged(RelayoutMode relayoutMode) {
        // FULL and any mode not listed below save 0.
        int styleId = RELAYOUT_SETTING_VALUE_FULL;
        switch (relayoutMode) {
            case LEFT:
                styleId = RELAYOUT_SETTING_VALUE_LEFT;
                break;
            case RIGHT:
                styleId = RELAYOUT_SETTING_VALUE_RIGHT;
                break;
            case THUMB:
                styleId = RELAYOUT_SETTING_VALUE_THUMB;
                break;
            default:
                break;
        }
        mPreference.edit().putInt("keyboard_layout_style_id", styleId).apply();
    }

    /**
     * Casts the host activity, so requesting the preview under any other host throws
     * ClassCastException.
     */
    @Override
    public void onShowCurrentInputMethod() {
        ((KKEmojiSetupActivity) getActivity()).showThemePreviewDialog();
    }


    /**
     * Analytics page start and end bracket the time this screen is resumed.
     */
    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart(getString(R.string.layout_setting_one_hand_page_title));
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(getString(R.string.layout_setting_one_hand_page_title));
    }
}
