/*
 * Shows a Facebook app invite for the given activity, or an error dialog when the invite dialog
 * cannot be shown. The constructor creates a callback manager and registers success, cancel and
 * error handlers on an AppInviteDialog. showInviteDialog builds the invite content from a fixed
 * app link and a preview image URL read from default shared preferences. Pressing the error
 * dialog's button finishes the activity.
 */
package com.android.inputmethod.latin.kkuirearch.views.invite;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.share.model.AppInviteContent;
import com.facebook.share.widget.AppInviteDialog;

import emoji.keyboard.emoticonkeyboard.R;

/**
 * Helper class being used in {@link InviteActivity}.
 * It is responsible for loading the dialog requesting the invite and also showing
 * any success/error messages if needed.
 */
public class FacebookInviteHelper {

    private static final String TAG = FacebookInviteHelper.class.getSimpleName();

    /**
     * Used as the app link of every invite content this helper builds.
     */
    private final String appInviteUrl;
    private AppInviteDialog inviteDialog;
    /**
     * Package-private so FinishOnClickListener can finish it.
     */
    Activity activity;
    public CallbackManager callbackManager;

    /**
     * callbackManager receives the results that InviteActivity and StickersGalleryDetailActivity
     * forward from onActivityResult. Cancel and error both show the same long toast and differ
     * only in the log line.
     */
    public FacebookInviteHelper(Activity activity) {
        this.activity = activity;
        this.appInviteUrl = "https://fb.me/YOUR_APP_LINK_ID";
        callbackManager = CallbackManager.Factory.create();
        FacebookCallback<AppInviteDialog.Result> callback = new FacebookCallback<AppInviteDialog.Result>() {
            @Override
            public void onSuccess(AppInviteDialog.Result result) {
                Log.d(TAG, "Success!");
            }

            @Override
            public void onCancel() {
                Toast.makeText(FacebookInviteHelper.this.activity, FacebookInviteHelper.this.activity.getString(R.string.app_invite_facebook_error_toast), Toast.LENGTH_LONG).show();
                Log.d(TAG, "Canceled");
            }

            @Override
            public void onError(FacebookException error) {
                Toast.makeText(FacebookInviteHelper.this.activity, FacebookInviteHelper.this.activity.getString(R.string.app_invite_facebook_error_toast), Toast.LENGTH_LONG).show();
                // The exception's text goes only to the debug log; the user sees the generic
                // toast.
                Log.d(TAG, String.format("Error: %s", error.toString()));
            }
        };
        inviteDialog = new AppInviteDialog(activity);
        inviteDialog.registerCallback(callbackManager, callback);
    }

    public boolean showInviteDialog() {
        boolean isShown = false;
        // Only this branch returns true. When canShow is false the method returns false after
        // showing a titled error dialog whose OK button closes the activity.
        if (AppInviteDialog.canShow()) {
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity);
            // A missing preference and an empty one both fall back to the default preview image
            // URL below.
            String inviteUrlString = prefs.getString("pref_top_menu_app_invite_url", "");
            if (TextUtils.isEmpty(inviteUrlString)) {
                inviteUrlString = "http://app-site.example/site_resources/banner.jpg";
            }

            AppInviteContent content = new AppInviteContent.Builder()
                    .setApplinkUrl(appInviteUrl)
                    .setPreviewImageUrl(inviteUrlString)
                    .build();
            AppInviteDialog.show(activity, content);
            isShown = true;
        } else {
            AlertDialog.Builder dlg = new AlertDialog.Builder(activity);
            dlg
                    .setTitle("error")
                    .setPositiveButton("ok", new FinishOnClickListener(this));

            dlg.show();
        }

        return isShown;
    }
}
