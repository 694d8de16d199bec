/*
 * Single callback that TopRowSettingLayout fires when its preview image is tapped.
 */
package com.android.inputmethod.latin.kkuirearch.views;

public interface OnShowCurrentInputMethodListener {
    void onShowCurrentInputMethod();
}
