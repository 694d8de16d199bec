/*
 * Starts the Google app invite flow. The builder gets google_invitation_message as both title and
 * message, plus a deep link parsed from a string resource, and the built intent is started for
 * result.
 */
package com.android.inputmethod.latin.kkuirearch.views.invite;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.google.android.gms.appinvite.AppInviteInvitation;

import emoji.keyboard.emoticonkeyboard.R;

/**
 * Helper class being used in {@link InviteActivity}.
 * It is responsible for starting the invite activity.
 */
public final class GoogleInviteHelper {

    /**
     * InviteActivity matches this code in onActivityResult before reading the invitation ids.
     */
    public static final int REQUEST_CODE_INVITE = 0;
    private Activity activity;

    public GoogleInviteHelper(Activity activity) {
        this.activity = activity;
    }

    public void sendInvite() {
        AppInviteInvitation.IntentBuilder builder = new AppInviteInvitation.IntentBuilder(activity.getString(R.string.google_invitation_message));
        CharSequence message = activity.getString(R.string.google_invitation_message);
        builder.setMessage(message);
        Uri deepLink = Uri.parse(activity.getString(R.string.google_invitation_deep_link));
        builder.setDeepLink(deepLink);
        Intent intent = builder.build();
        activity.startActivityForResult(intent, REQUEST_CODE_INVITE);
    }
}
