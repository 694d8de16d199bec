/*
 * Listens for broadcasts and logs whether the action was a package replacement, a completed boot
 * or a user-initialize action. Then, for any action, it ends the app's own process when this input
 * method is not the selected one. Nothing is kept between broadcasts.
 */
package com.android.inputmethod.latin.setup;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Process;
import android.util.Log;
import android.view.inputmethod.InputMethodManager;

import emoji.keyboard.emoticonkeyboard.utils.IntentActionUtils;

public final class LauncherIconVisibilityManager extends BroadcastReceiver {
    private static final String TAG = LauncherIconVisibilityManager.class.getSimpleName();

    @Override
    public final void onReceive(final Context context, final Intent intent) {
        final String action = intent.getAction();
        if (Intent.ACTION_MY_PACKAGE_REPLACED.equals(action)) {
            Log.i(TAG, "Package has been replaced: " + context.getPackageName());
        } else if (Intent.ACTION_BOOT_COMPLETED.equals(action)) {
            Log.i(TAG, "Boot has been completed");
        } else if (IntentActionUtils.isUserInitializeAction(action)) {
            Log.i(TAG, "User initialize");
        }
        final InputMethodManager imm = (InputMethodManager) context
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        // An empty input method list makes the check false without calling isImeSelected, so the
        // process is killed. An unmatched action still reaches this check, because the branches
        // above only log.
        final boolean isInputMethodSelected = !imm.getInputMethodList().isEmpty()
                && SetupActivity.isImeSelected(context, imm);
        if (!isInputMethodSelected) {
            final int myPid = Process.myPid();
            Log.i(TAG, "Killing my process: pid=" + myPid);
            Process.killProcess(myPid);
        }
    }

    public static void reset() {
    }
}
