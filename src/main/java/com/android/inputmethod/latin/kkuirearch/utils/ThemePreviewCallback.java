/*
 * Button callback for a MaterialDialog: the positive button hides the soft keyboard, and the
 * negative button does nothing.
 */
package com.android.inputmethod.latin.kkuirearch.utils;

import android.app.Activity;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;

import com.android.inputmethod.latin.kkuirearch.views.materialdialogs.MaterialDialog;

public final class ThemePreviewCallback implements MaterialDialog.ButtonCallback {
    final PreferenceHelper helper;
    final Activity activity;
    final InputMethodManager inputMethodManager;

    public ThemePreviewCallback(PreferenceHelper helper, Activity activity, InputMethodManager inputMethodManager) {
        this.helper = helper;
        this.activity = activity;
        this.inputMethodManager = inputMethodManager;
    }

    @Override
    public final void onPositive(MaterialDialog dialog) {
        // The activity window is set to always hidden first, so the keyboard does not come back
        // when focus returns to it; the hide call then uses the window token of the dialog's
        // custom view.
        activity.getWindow().setSoftInputMode(WindowManager.LayoutParams.
                SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        inputMethodManager.hideSoftInputFromWindow(dialog.customView.getWindowToken(), 0);
    }

    @Override
    public final void onNegative(MaterialDialog dialog) {
    }
}
