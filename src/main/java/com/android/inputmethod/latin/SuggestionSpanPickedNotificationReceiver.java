/*
 * Receives the broadcast sent when a suggestion is picked from a suggestion span, and only logs
 * the text before and after.
 */
package com.android.inputmethod.latin;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public final class SuggestionSpanPickedNotificationReceiver
extends BroadcastReceiver {
    private static final boolean DEBUG = DebugFlags.DEBUG;
    private static final String TAG = SuggestionSpanPickedNotificationReceiver.class.getSimpleName();

    @Override
    public final void onReceive(Context context, Intent intent) {
        // Nothing happens unless the action matches and the DEBUG flag is on. Missing extras
        // appear in the log as "null".
        if ("android.text.style.SUGGESTION_PICKED".equals(intent.getAction()) && DEBUG) {
            String before = intent.getStringExtra("before");
            String after = intent.getStringExtra("after");
            Log.d(TAG, "Received notification picked: " + before + "," + after);
        }
    }
}
