/*
 * Lets the user choose a small, normal or large keyboard, saved as a scale factor of 0.8, 1.0 or
 * 1.1 under keyboard_layout_size in default preferences. When the view is created, the stored
 * float selects a radio button by comparison with 1.0; a user choice writes the matching factor
 * back. Preview requests go to the KKEmojiSetupActivity host.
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
import com.android.inputmethod.latin.kkuirearch.views.ResizeSettingLayout;
import com.android.inputmethod.latin.kkuirearch.views.ResizeSettingLayout.ResizeMode;
import com.android.inputmethod.latin.kkuirearch.views.ResizeSettingLayout.ResizeSettingListener;
import com.umeng.analytics.MobclickAgent;

import emoji.keyboard.emoticonkeyboard.R;

public class ResizeSettingFragment extends BaseFragment implements ResizeSettingListener, OnShowCurrentInputMethodListener {

    /**
     * Values written on change; reading only compares against NORMAL.
     */
    private static final float RESIZE_SETTING_VALUE_SMALL = 0.8f;
    private static final float RESIZE_SETTING_VALUE_NORMAL = 1.0f;
    private static final float RESIZE_SETTING_VALUE_LARGE = 1.1f;

    private SharedPreferences mPreference;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.resize_setting_layout, container, false);
        ResizeSettingLayout resizeSetting = (ResizeSettingLayout) view;
        resizeSetting.setOnResizeSettingChangeListener(this);
        mPreference = PreferenceManager.getDefaultSharedPreferences(getActivity());
        float layoutSize = mPreference.getFloat("keyboard_layout_size", RESIZE_SETTING_VALUE_NORMAL);
        ResizeMode resizeMode;
        // Any value below 1.0 means SMALL and any above means LARGE, so a stored 0.9 checks SMALL
        // and 1.05 checks LARGE; only exactly 1.0, including the default when nothing is stored,
        // gives NORMAL.
        if (layoutSize < RESIZE_SETTING_VALUE_NORMAL) {
            resizeMode = ResizeMode.SMALL;
        } else if (layoutSize > RESIZE_SETTING_VALUE_NORMAL) {
            resizeMode = ResizeMode.LARGE;
        } else {
            resizeMode = ResizeMode.NORMAL;
        }
        // Each button's tag must be the ResizeMode constant itself, since the comparison is by
        // reference.
        for (RadioButton radioButton : resizeSetting.radioButtons) {
            if (radioButton.getTag() == resizeMode) {
                radioButton.setChecked(true);
            }
        }
        resizeSetting.setOnShowCurrentInputMethodListener(this);
        return view;
    }

    @Override
    public void onResizeSettingChanged(ResizeMode resizeMode) {
        // NORMAL and any mode not listed below save 1.0.
        float layoutSize = RESIZE_SETTING_VALUE_NORMAL;
        switch (resizeMode) {
            case SMALL:
                layoutSize = RESIZE_SETTING_VALUE_SMALL;
                break;
            case LARGE:
                layoutSize = RESIZE_SETTING_VALUE_LARGE;
                break;
            default:
                break;
        }
        mPreference.edit().putFloat("keyboard_layout_size", layoutSize).apply();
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
        MobclickAgent.onPageStart(getString(R.string.layout_setting_resize_page_title));
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(getString(R.string.layout_setting_resize_page_title));
    }
}
