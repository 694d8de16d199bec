/*
 * Runnable that shows the soft keyboard for an EditText inside a MaterialDialog.
 */
package com.android.inputmethod.latin.kkuirearch.utils;

import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.android.inputmethod.latin.kkuirearch.views.materialdialogs.MaterialDialog;

public final class ShowKeyboardRunnable implements Runnable {
    final PreferenceHelper helper;
    final InputMethodManager inputMethodManager;
    final EditText editText;
    final MaterialDialog dialog;

    public ShowKeyboardRunnable(PreferenceHelper helper, MaterialDialog dialog,
                                InputMethodManager inputMethodManager, EditText editText) {
        this.helper = helper;
        this.dialog = dialog;
        this.inputMethodManager = inputMethodManager;
        this.editText = editText;
    }

    @Override
    public final void run() {
        // The dialog window is first asked to show the keyboard; SHOW_FORCED then opens it now and
        // keeps it open until it is hidden explicitly.
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.
                SOFT_INPUT_STATE_VISIBLE);
        inputMethodManager.showSoftInput(editText, InputMethodManager.SHOW_FORCED);
    }
}
