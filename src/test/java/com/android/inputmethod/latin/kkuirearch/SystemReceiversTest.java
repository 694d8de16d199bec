/*
 * Checks the app's manifest broadcast receivers under Robolectric. An install referrer is re-sent
 * as a local deep-link broadcast, and boot or package replacement ends the process unless this
 * keyboard is the default input method. A picked-suggestion broadcast is routed to its receiver.
 * broadcast sends through the application and idles the main looper, so receivers finish before
 * assertions run.
 */
package com.android.inputmethod.latin.kkuirearch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.os.Process;
import android.provider.Settings;
import android.support.v4.content.LocalBroadcastManager;
import android.view.inputmethod.InputMethodInfo;
import android.view.inputmethod.InputMethodManager;

import com.android.inputmethod.latin.LatinIME;
import com.android.inputmethod.latin.SuggestionSpanPickedNotificationReceiver;

import emoji.keyboard.emoticonkeyboard.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowProcess;

import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class SystemReceiversTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Set by the local receiver in the referrer test; stays null if nothing arrived.
     */
    private Intent received;

    private void broadcast(Intent intent) {
        app.sendBroadcast(intent);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void installReferrerIsResentAsALocalDeepLink() {
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                received = intent;
            }
        }, new IntentFilter(app.getString(R.string.google_action_deep_link)));
        // The referrer's deep_link_id is percent-encoded, so the re-sent bundle must hold it
        // decoded, with the %3A and %2F escapes back as a colon and slashes.
        broadcast(new Intent("com.android.vending.INSTALL_REFERRER").putExtra("referrer", "invitation_id=7&deep_link_id=app%3A%2F%2Fx"));
        assertEquals("app://x", received.getBundleExtra("com.google.android.gms.appinvite.REFERRAL_BUNDLE").getString("deep_link_id"));
    }

    @Test
    public void afterBootTheProcessEndsUnlessTheKeyboardIsSelected() {
        // Registers this package's LatinIME as both installed and enabled, then makes it the
        // default, so the boot broadcast leaves the process alive.
        InputMethodInfo keyboard = new InputMethodInfo(app.getPackageName(), LatinIME.class.getName(), "keyboard", null);
        InputMethodManager imm = (InputMethodManager) app.getSystemService(Context.INPUT_METHOD_SERVICE);
        shadowOf(imm).setInputMethodInfoList(Collections.singletonList(keyboard));
        shadowOf(imm).setEnabledInputMethodInfoList(Collections.singletonList(keyboard));
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.DEFAULT_INPUT_METHOD, keyboard.getId());
        broadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        assertFalse(ShadowProcess.wasKilled(Process.myPid()));
        // With another keyboard as the default, the package-replaced broadcast kills the process.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.DEFAULT_INPUT_METHOD, "other/.Keyboard");
        broadcast(new Intent(Intent.ACTION_MY_PACKAGE_REPLACED));
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
    }

    @Test
    public void suggestionPickedReachesItsReceiver() {
        Intent picked = new Intent("android.text.style.SUGGESTION_PICKED").putExtra("before", "teh").putExtra("after", "the");
        // Checks that the manifest routes this action, then checks the type of the first receiver.
        assertTrue(shadowOf(app).hasReceiverForIntent(picked));
        assertTrue(shadowOf(app).getReceiversForIntent(picked).get(0) instanceof SuggestionSpanPickedNotificationReceiver);
        // Delivering the broadcast only has to complete without throwing; the receiver's effect
        // isn't asserted.
        broadcast(picked);
    }
}
