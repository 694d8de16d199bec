/*
 * Posts a notification announcing a new app version, whose tap either opens a store listing or
 * starts the setup activity, depending on the target string. The builder is filled first, then the
 * target picks the intent, and a null or unrecognised target returns before anything is posted.
 */
package com.miriria.umeng;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.TaskStackBuilder;

import com.android.inputmethod.latin.kkuirearch.KKEmojiSetupActivity;
import com.android.service.UmengPushHandleService;

import emoji.keyboard.emoticonkeyboard.R;

/**
 * Shows a notification about a new app version.
 */
public final class UpdateNotifier {

    public static void showUpdateNotification(Context context, String target, String packageName) {
        if (target == null){
            return;
        }
        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(context, UmengPushHandleService.PUSH_CHANNEL_ID);
        notificationBuilder.setContentTitle(context.getResources().getString(R.string.new_version_notification_title))
                .setContentText(context.getString(R.string.new_version_notification_text))
                .setSmallIcon(R.mipmap.ic_launcher_keyboard)
                .setAutoCancel(true);
        final Intent intent;
        if ("google_play".equals(target)) {
            String url = "market://details?id=";
            // Without an explicit package, the store link points at this app's own package.
            if (packageName != null) {
                url += packageName;
            } else {
                url += context.getPackageName();
            }
            intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse(url));
        } else if ("umeng".equals(target)) {
            intent = new Intent(context, KKEmojiSetupActivity.class);
            // An activity started from a non-activity context needs a new task.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        } else {
            return;
        }
        // Request code 0 with FLAG_UPDATE_CURRENT means repeated calls reuse one pending intent
        // and replace its extras with the latest.
        TaskStackBuilder stackBuilder = TaskStackBuilder.create(context);
        stackBuilder.addNextIntent(intent);
        notificationBuilder.setContentIntent(stackBuilder.getPendingIntent(0, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
        NotificationManager notificationManager =
                (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Channels exist only from Android O on, and the notification needs its channel before it
        // is posted; recreating an existing channel does not reset its importance.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            notificationManager.createNotificationChannel(new NotificationChannel(UmengPushHandleService.PUSH_CHANNEL_ID,
                    context.getString(R.string.push_notification_channel_name), NotificationManager.IMPORTANCE_DEFAULT));
        }
        // The fixed id 1 makes each new update notification replace the previous one.
        notificationManager.notify(1, notificationBuilder.build());
    }
}
