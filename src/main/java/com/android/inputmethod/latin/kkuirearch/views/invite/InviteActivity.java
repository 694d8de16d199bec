/*
 * Runs one invite and then closes itself. onCreate picks the Facebook helper when the invite_type
 * extra is "facebook" and the Google helper for any other non-null value. onResume shows the
 * Facebook dialog once or, when Play services report success, sends the Google invite.
 * onActivityResult forwards results to the Facebook callback manager and finishes. Every path in
 * onResume other than a shown or started invite finishes there.
 */
package com.android.inputmethod.latin.kkuirearch.views.invite;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.zze;

import emoji.keyboard.emoticonkeyboard.R;

/**
 * Activity which actually displays the dialog related to invites and also handling any callbacks.
 */
public class InviteActivity extends Activity {

    private static final String TAG = InviteActivity.class.getSimpleName();
    public static final int INVITE_FACEBOOK = 0;
    public static final int INVITE_GOOGLE = 1;
    public static final String INVITE_TYPE = "invite_type";
    private int inviteType = INVITE_FACEBOOK;
    private FacebookInviteHelper facebookHelper;
    private GoogleInviteHelper googleHelper;
    /**
     * Set after the Facebook dialog is shown, so a later resume finishes instead of showing it
     * again.
     */
    private boolean inviteShown = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_invite);
        Intent data = getIntent();
        String extra = data.getStringExtra(INVITE_TYPE);
        if (extra != null) {
            if (extra.equals("facebook")) {
                inviteType = INVITE_FACEBOOK;
            } else {
                inviteType = INVITE_GOOGLE;
            }

            if (inviteType == INVITE_FACEBOOK) {
                facebookHelper = new FacebookInviteHelper(this);
            } else {
                googleHelper = new GoogleInviteHelper(this);
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (inviteType == INVITE_FACEBOOK) {
            if (!inviteShown) {
                // A false result means the helper's error dialog is up; the activity still
                // finishes below.
                if (facebookHelper.showInviteDialog()) {
                    inviteShown = true;
                    return;
                }
            }
        } else {
            // Any nonzero result from the availability check finishes the activity before an invite is sent.
            if (zze.isGooglePlayServicesAvailable(this) != ConnectionResult.SUCCESS) {
                finish();
                return;
            }
            // No finish here; the activity closes in onActivityResult once the invite returns.
            googleHelper.sendInvite();
            return;
        }
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Facebook results are forwarded whatever the request code, before the Google check.
        if (facebookHelper != null) {
            facebookHelper.callbackManager.onActivityResult(requestCode, resultCode, data);
        }
        super.onActivityResult(requestCode, resultCode, data);
        if (googleHelper != null) {
            if (requestCode == GoogleInviteHelper.REQUEST_CODE_INVITE) {
                if (resultCode == RESULT_OK) {
                    data.getStringArrayExtra("com.google.android.gms.appinvite.RESULT_INVITATION_IDS");
                }
            }
        }
        // Every result, including a cancel, ends the activity.
        finish();
    }
}
