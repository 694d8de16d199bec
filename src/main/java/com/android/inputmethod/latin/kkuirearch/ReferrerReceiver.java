/*
 * Relays an incoming install-referrer broadcast as an in-process local broadcast, whose action
 * comes from a string resource. The App Invite referral bundle extracted from the incoming intent
 * is attached when there is one.
 */
package com.android.inputmethod.latin.kkuirearch;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.google.android.gms.appinvite.AppInviteReferral;

import emoji.keyboard.emoticonkeyboard.R;

public class ReferrerReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.d("ReferrerReceiver", "ReferrerReceiver onReceive " + intent);

        Intent broadcastIntent = new Intent(context.getString(R.string.google_action_deep_link));
        // Referral data is copied into a throwaway intent only so that its bundle can be read back
        // out; a null bundle leaves the relayed intent without the extra.
        Bundle referralBundle = AppInviteReferral.addPlayStoreReferrerToIntent(intent, new Intent())
                .getBundleExtra("com.google.android.gms.appinvite.REFERRAL_BUNDLE");
        if (null != referralBundle) {
            broadcastIntent.putExtra("com.google.android.gms.appinvite.REFERRAL_BUNDLE", referralBundle);
        }

        LocalBroadcastManager.getInstance(context).sendBroadcast(broadcastIntent);
    }
}
