package com.google.android.gms.appinvite;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

/**
 * Stand-in for Google Play services' AppInviteReferral (play-services-appinvite, which no registry
 * serves). An invited install reaches the app as the Play Store's referrer broadcast, whose
 * "referrer" extra is a query string; its parameters are handed on in an intent as the referral
 * bundle.
 */
public final class AppInviteReferral {

    private static final String EXTRA_REFERRAL_BUNDLE = "com.google.android.gms.appinvite.REFERRAL_BUNDLE";

    private static final String EXTRA_PLAY_STORE_REFERRER = "referrer";

    private AppInviteReferral() {
    }

    public static boolean hasReferral(Intent intent) {
        return intent != null && intent.getBundleExtra(EXTRA_REFERRAL_BUNDLE) != null;
    }

    /**
     * Puts the referral bundle read from the Play Store's referrer intent into the target intent,
     * when the referrer names one, and returns the target intent.
     */
    public static Intent addPlayStoreReferrerToIntent(Intent referrerIntent, Intent targetIntent) {
        String referrer = referrerIntent == null ? null : referrerIntent.getStringExtra(EXTRA_PLAY_STORE_REFERRER);
        if (targetIntent != null && !TextUtils.isEmpty(referrer)) {
            Uri parameters = Uri.parse("?" + referrer);
            Bundle referral = new Bundle();
            for (String name : parameters.getQueryParameterNames()) {
                referral.putString(name, parameters.getQueryParameter(name));
            }
            targetIntent.putExtra(EXTRA_REFERRAL_BUNDLE, referral);
        }
        return targetIntent;
    }
}
