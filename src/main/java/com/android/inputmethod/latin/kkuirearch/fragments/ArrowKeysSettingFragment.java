/*
 * A settings page for the row of arrow keys at the bottom of the keyboard. The switch starts from
 * "show_bottom_arrows_row" (false if unset), and the layout's change callback writes the new value
 * back. The layout's preview request is passed on to the hosting activity's theme preview dialog.
 * Page start and end are reported to analytics while the page is resumed.
 */
package com.android.inputmethod.latin.kkuirearch.fragments;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.android.inputmethod.latin.kkuirearch.KKEmojiSetupActivity;
import com.android.inputmethod.latin.kkuirearch.views.ArrowKeysSettingLayout;
import com.android.inputmethod.latin.kkuirearch.views.OnShowCurrentInputMethodListener;
import com.umeng.analytics.MobclickAgent;

import emoji.keyboard.emoticonkeyboard.R;

public class ArrowKeysSettingFragment extends BaseFragment implements ArrowKeysSettingLayout.ArrowKeysSettingListener, OnShowCurrentInputMethodListener {
    private SharedPreferences mPreference;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.arrow_keys_setting_layout, container, false);
        ((ArrowKeysSettingLayout) view).setArrowKeysSettingChangeListener(this);
        mPreference = PreferenceManager.getDefaultSharedPreferences(getActivity());
        boolean showBottomArrowsRow = mPreference.getBoolean("show_bottom_arrows_row", false);
        ((ArrowKeysSettingLayout) view).enableSwitch.setChecked(showBottomArrowsRow);
        // The preview image is swapped for the plain keyboard only when the row is off. When it is
        // on, the image the layout supplies is kept.
        if (!showBottomArrowsRow) {
            ((ArrowKeysSettingLayout) view).previewImage.setImageResource(R.drawable.normal_keyboard_preview);
        }
        ((ArrowKeysSettingLayout) view).setOnShowCurrentInputMethodListener(this);
        return view;
    }

    @Override
    public void onArrowKeysSettingChanged(boolean on) {
        // This saves asynchronously with apply. The same key is read again in onCreateView.
        mPreference.edit().putBoolean("show_bottom_arrows_row", on).apply();
    }

    /**
     * The cast needs the host to be KKEmojiSetupActivity. Any other host throws ClassCastException
     * here.
     */
    @Override
    public void onShowCurrentInputMethod() {
        ((KKEmojiSetupActivity) getActivity()).showThemePreviewDialog();
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart(getString(R.string.layout_setting_arrow_key_page_title));
    }

    @Override
    public void onPause() {
        super.onPause();
        // This ends the page started in onResume under the same title string, so each start has a
        // matching end.
        MobclickAgent.onPageEnd(getString(R.string.layout_setting_arrow_key_page_title));
    }
}
