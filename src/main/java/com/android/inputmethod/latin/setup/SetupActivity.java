/*
 * Answers two checks against the input method manager and the system's default input method
 * setting; isKeyboardSetUp needs both, and each check walks the enabled list again.
 */
package com.android.inputmethod.latin.setup;

import android.content.Context;
import android.provider.Settings;
import android.view.inputmethod.InputMethodInfo;
import android.view.inputmethod.InputMethodManager;

/**
 * Whether this app's keyboard is enabled in the system settings and selected as the current
 * input method.
 */
public final class SetupActivity {
    private SetupActivity() {
    }

    public static boolean isImeEnabled(Context context, InputMethodManager imm) {
        final String packageName = context.getPackageName();
        for (final InputMethodInfo imi : imm.getEnabledInputMethodList()) {
            // Any enabled input method from this package counts, whatever its id.
            if (packageName.equals(imi.getPackageName())) {
                return true;
            }
        }
        return false;
    }

    public static boolean isImeSelected(Context context, InputMethodManager imm) {
        final String currentIme = Settings.Secure.getString(context.getContentResolver(),
                Settings.Secure.DEFAULT_INPUT_METHOD);
        for (final InputMethodInfo imi : imm.getEnabledInputMethodList()) {
            // The current id must also belong to this package; when the setting is null, equals
            // fails and the result is false.
            if (context.getPackageName().equals(imi.getPackageName()) && imi.getId().equals(currentIme)) {
                return true;
            }
        }
        return false;
    }

    /** Enabled and selected: the user can type with it. */
    public static boolean isKeyboardSetUp(Context context, InputMethodManager imm) {
        return isImeEnabled(context, imm) && isImeSelected(context, imm);
    }
}
