package com.facebook.share.widget;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookSdk;
import com.facebook.share.model.AppInviteContent;

/**
 * Stand-in for the Facebook Android SDK's AppInviteDialog, which no registry serves. The invite
 * can be shown only through the Facebook app: canShow() is true only when that app is installed,
 * and show() hands it the invite's app link to share. Without it, the callers show their own
 * error.
 */
public class AppInviteDialog {

    private static final String FACEBOOK_APP_PACKAGE = "com.facebook.katana";

    public AppInviteDialog(Activity activity) {
    }

    public static boolean canShow() {
        Context context = FacebookSdk.getApplicationContext();
        if (context == null) {
            return false;
        }
        try {
            context.getPackageManager().getPackageInfo(FACEBOOK_APP_PACKAGE, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public static void show(Activity activity, AppInviteContent content) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setPackage(FACEBOOK_APP_PACKAGE);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, content.getApplinkUrl());
        activity.startActivity(intent);
    }

    /**
     * The callback is never kept or called here; the SDK's dialog reports each invite's outcome to
     * it.
     */
    public void registerCallback(CallbackManager callbackManager, FacebookCallback<Result> callback) {
    }

    public static final class Result {
    }
}
