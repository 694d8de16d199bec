/*
 * Turns push messages into notifications. onMessage parses the JSON in the "body" extra and picks
 * a target activity from the msg_type extra, compared ignoring case. It skips some types when the
 * pushed package is already installed or, for holiday pushes, when the keyboard is both enabled
 * and selected, and hands an intent to startNotification. startNotification copies the
 * notification_* extras into fields that fillNotificationContent then reads, so those fields hold
 * only the latest message's values, and it posts the result under a single notification id.
 */
package com.android.service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.TaskStackBuilder;
import android.text.TextUtils;
import android.util.Log;
import android.view.inputmethod.InputMethodManager;
import android.widget.RemoteViews;

import com.android.inputmethod.latin.kkuirearch.KKEmojiSetupActivity;
import com.android.inputmethod.latin.kkuirearch.StickersGalleryDetailActivity;
import com.android.inputmethod.latin.kkuirearch.ThemeDetailsActivity;
import com.android.inputmethod.latin.kkuirearch.TipsActivity;
import com.android.inputmethod.latin.kkuirearch.utils.PreferenceHelper;
import com.android.inputmethod.latin.setup.SetupActivity;
import com.miriria.promotion.utils.ImageLoaderHelper;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.umeng.message.UmengBaseIntentService;
import com.umeng.message.entity.UMessage;

import emoji.keyboard.emoticonkeyboard.R;
import emoji.keyboard.searchbox.SearchActivity;

import org.json.JSONObject;

public class UmengPushHandleService extends UmengBaseIntentService {
    /**
     * Set from the notification_* extras by startNotification and read by fillNotificationContent.
     * They keep the previous message's values until the next call overwrites them.
     */
    private String title;

    private String text;

    private String iconUrl;

    private String ticker;

    private String bigText;

    private String pictureUrl;

    /**
     * Recreated for every notification in startNotification, together with remoteViews.
     */
    private NotificationCompat.Builder builder;

    private RemoteViews remoteViews;

    /**
     * Target size for the large icon loaded in fillNotificationContent. The big picture is loaded
     * with a null size instead.
     */
    public static final ImageSize DEFAULT_IMAGE_SIZE = new ImageSize(128, 128);

    /**
     * The notification channel that push notifications are posted on (Android 8 and later).
     */
    public static final String PUSH_CHANNEL_ID = "push";

    @Override
    protected void onMessage(Context context, Intent intent) {
        super.onMessage(context, intent);
        // Any exception, for example from a missing or malformed JSON body, is caught below and
        // only printed, so that message produces no notification.
        try {
            String body = intent.getStringExtra("body");
            UMessage message = new UMessage(new JSONObject(body));
            // A null msg_type matches none of the branches below, because equalsIgnoreCase returns
            // false for null, and ends in the unknown-type log.
            String msgType = message.extra.get("msg_type");
            if ("theme".equalsIgnoreCase(msgType)) {
                String title = message.extra.get("theme_name");
                String packageName = message.extra.get("package_name");
                String url = message.extra.get("google_play_url");
                // The theme is offered only when its package is not installed. isPackageInstalled
                // reports false on any lookup exception.
                if (!isPackageInstalled(packageName)) {
                    Intent openIntent = new Intent(this,
                            ThemeDetailsActivity.class);
                    openIntent.putExtra("title", title);
                    openIntent.putExtra("package_name", packageName);
                    openIntent.putExtra("url", url);
                    startNotification(message, openIntent, ThemeDetailsActivity.class);
                }
            } else if ("featured_theme".equalsIgnoreCase(msgType)) {
                Intent openIntent = new Intent(this, KKEmojiSetupActivity.class);
                openIntent.putExtra("from_FeaturedThemePush", true);
                startNotification(message, openIntent, KKEmojiSetupActivity.class);
            } else if ("art".equalsIgnoreCase(msgType)) {
                String packageName = message.extra.get("package_name");
                if (!isPackageInstalled(packageName)) {
                    Intent openIntent = new Intent(this, KKEmojiSetupActivity.class);
                    openIntent.putExtra("from_ArtPush", true);
                    startNotification(message, openIntent, KKEmojiSetupActivity.class);
                }
            } else if ("sticker".equalsIgnoreCase(msgType)) {
                String title = message.extra.get("sticker_name");
                String packageName = message.extra.get("package_name");
                if (!isPackageInstalled(packageName)) {
                    Intent openIntent = new Intent(this, StickersGalleryDetailActivity.class);
                    openIntent.putExtra("title", title);
                    openIntent.putExtra("package_name", packageName);
                    openIntent.putExtra("from_sticker_push", true);
                    startNotification(message, openIntent, StickersGalleryDetailActivity.class);
                }
            } else if ("sticker_gallery".equalsIgnoreCase(msgType)) {
                Intent openIntent = new Intent(this, KKEmojiSetupActivity.class);
                openIntent.putExtra("from_sticker_gallery_push", true);
                startNotification(message, openIntent, KKEmojiSetupActivity.class);
            } else if ("holiday".equalsIgnoreCase(msgType)) {
                final InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                // Posts the setup prompt when the keyboard is either not enabled, or enabled but
                // not the current input method. Nothing is posted only when both checks pass.
                if (!SetupActivity.isImeEnabled(this, imm) || !SetupActivity.isImeSelected(this, imm)) {
                    Intent openIntent = new Intent(this, KKEmojiSetupActivity.class);
                    startNotification(message, openIntent, KKEmojiSetupActivity.class);
                }
            } else if ("emoji".equalsIgnoreCase(msgType)) {
                String packageName = message.extra.get("package_name");
                if (!isPackageInstalled(packageName)) {
                    Intent openIntent = new Intent(this, KKEmojiSetupActivity.class);
                    openIntent.putExtra("from_emoji_push", true);
                    startNotification(message, openIntent, KKEmojiSetupActivity.class);
                }
            } else if ("search".equalsIgnoreCase(msgType)) {
                Intent openIntent = new Intent(this, SearchActivity.class);
                openIntent.putExtra("from_search_push", true);
                startNotification(message, openIntent, SearchActivity.class);
            } else if ("search_tab2".equalsIgnoreCase(msgType)) {
                Intent openIntent = new Intent(this,
                        SearchActivity.class);
                openIntent.putExtra("from_search_tab2_push", true);
                startNotification(message, openIntent, SearchActivity.class);
            } else if ("gif".equalsIgnoreCase(msgType)) {
                String gifKeyword = message.extra.get("gif_keyword");
                Intent openIntent = new Intent(this, KKEmojiSetupActivity.class);
                openIntent.putExtra("from_gif_push", true);
                openIntent.putExtra("gif_keyword", gifKeyword);
                startNotification(message, openIntent, KKEmojiSetupActivity.class);
            } else if ("tips".equalsIgnoreCase(msgType)) {
                // start notification according to the sub tip
                String subTipName = message.extra.get("sub_tip");
                PreferenceHelper helper = PreferenceHelper.getInstance(this);
                // Maps the sub_tip name to a tip code. Twelve names index settingTipCodes 0 to 11,
                // five names index keyboardTipCodes 0 to 4, "upgrade" uses the fixed code 17, and
                // any other name, including null since equals is called on the literal, gives -1.
                // Example: "clipboard" resolves to keyboardTipCodes[1].
                int subTip;
                if ("top_row_emoji".equals(subTipName)) {
                    subTip = helper.settingTipCodes[0];
                } else if ("emoji_plugin".equals(subTipName)) {
                    subTip = helper.settingTipCodes[1];
                } else if ("online_theme".equals(subTipName)) {
                    subTip = helper.settingTipCodes[2];
                } else if ("sticker".equals(subTipName)) {
                    subTip = helper.settingTipCodes[3];
                } else if ("quick_response".equals(subTipName)) {
                    subTip = helper.settingTipCodes[4];
                } else if ("color_setting".equals(subTipName)) {
                    subTip = helper.settingTipCodes[5];
                } else if ("wallpaper".equals(subTipName)) {
                    subTip = helper.settingTipCodes[6];
                } else if ("font".equals(subTipName)) {
                    subTip = helper.settingTipCodes[7];
                } else if ("key_tone".equals(subTipName)) {
                    subTip = helper.settingTipCodes[8];
                } else if ("emoji_art".equals(subTipName)) {
                    subTip = helper.settingTipCodes[9];
                } else if ("one_hand".equals(subTipName)) {
                    subTip = helper.settingTipCodes[10];
                } else if ("arrow_keys".equals(subTipName)) {
                    subTip = helper.settingTipCodes[11];
                } else if ("swype".equals(subTipName)) {
                    subTip = helper.keyboardTipCodes[0];
                } else if ("clipboard".equals(subTipName)) {
                    subTip = helper.keyboardTipCodes[1];
                } else if ("switch_language".equals(subTipName)) {
                    subTip = helper.keyboardTipCodes[2];
                } else if ("symbol".equals(subTipName)) {
                    subTip = helper.keyboardTipCodes[3];
                } else if ("emoticon".equals(subTipName)) {
                    subTip = helper.keyboardTipCodes[4];
                } else if ("upgrade".equals(subTipName)) {
                    subTip = 17;
                } else {
                    subTip = -1;
                }
                // -1 marks an unrecognized sub_tip, so no notification is posted. Code 17
                // additionally passes the pushed package_name to TipsActivity.
                if (subTip != -1) {
                    Intent openIntent = new Intent(this, TipsActivity.class);
                    openIntent.putExtra("sub_tip", subTip);
                    if (subTip == 17) {
                        openIntent.putExtra("package_name", message.extra.get("package_name"));
                    }
                    startNotification(message, openIntent, TipsActivity.class);
                }
            } else {
                Log.e("XXX", "Unknown MSG TYPE");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds and posts one notification whose tap opens intent on top of the parent stack declared
     * for cls. The raw message is added to the intent as "body", so the opened activity receives
     * the whole push. A loaded picture gives a custom layout showing only that image. Otherwise,
     * or when the picture does not load, the standard icon, title and text fields are filled.
     */
    private void startNotification(UMessage message, Intent intent, Class<?> cls) {
        title = message.extra.get("notification_title");
        text = message.extra.get("notification_text");
        iconUrl = message.extra.get("notification_icon");
        ticker = message.extra.get("notification_ticker");
        bigText = message.extra.get("notification_bigtext");
        pictureUrl = message.extra.get("notification_picture");
        intent.putExtra("body", message.getRaw().toString());
        TaskStackBuilder stackBuilder = TaskStackBuilder
                .create(this);
        stackBuilder.addParentStack(new ComponentName(this, cls));
        stackBuilder.addNextIntent(intent);
        // Request code 0 with FLAG_UPDATE_CURRENT means a later push whose intents match an
        // existing pending intent replaces its extras instead of creating a new one.
        // FLAG_IMMUTABLE stops the sender from altering the intent.
        PendingIntent pendingIntent = stackBuilder.getPendingIntent(0, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        builder = new NotificationCompat.Builder(this, PUSH_CHANNEL_ID);
        remoteViews = new RemoteViews(getPackageName(), R.layout.notification_custom_view);

        Notification mNotify;
        NotificationCompat.Builder configured = builder.setAutoCancel(true);
        configured.setDefaults(Notification.DEFAULT_ALL);
        configured.setContentIntent(pendingIntent);
        configured.setSmallIcon(R.mipmap.ic_launcher_keyboard);
        if (!TextUtils.isEmpty(pictureUrl)) {
            Bitmap bitmap = ImageLoaderHelper.loadSync(pictureUrl, null);
            // A null bitmap falls back to the standard layout instead of showing an empty custom
            // view.
            if (bitmap != null) {
                remoteViews.setImageViewBitmap(R.id.notification_custom_image,
                        bitmap);
                // Only the image goes into the custom view; title, text and ticker are not set on
                // this path.
                builder.setContent(remoteViews);
            } else {
                fillNotificationContent();
            }
        } else {
            fillNotificationContent();
        }
        mNotify = builder.build();
        // The lights flag is added to the built notification rather than through the builder.
        mNotify.flags |= Notification.FLAG_SHOW_LIGHTS;

        NotificationManager mNotificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        // From Android 8, a notification posted to a channel that does not exist is not shown, so
        // the channel is created before notify. This runs for every notification.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            mNotificationManager.createNotificationChannel(new NotificationChannel(PUSH_CHANNEL_ID,
                    getString(R.string.push_notification_channel_name), NotificationManager.IMPORTANCE_DEFAULT));
        }
        // The fixed id 0 makes each new push replace the notification still showing from the
        // previous one.
        mNotificationManager.notify(0, mNotify);
    }

    /**
     * Reads the fields set by startNotification, so it must run after they are assigned. Each
     * empty or null value is skipped and leaves that part unset on the builder. A bigtext value
     * switches the notification to the expandable BigTextStyle.
     */
    private void fillNotificationContent() {
        if (!TextUtils.isEmpty(iconUrl)) {
            Bitmap bitmap = ImageLoaderHelper.loadSync(iconUrl,
                    DEFAULT_IMAGE_SIZE);
            if (bitmap != null) {
                builder.setLargeIcon(bitmap);
            }
        }
        if (!TextUtils.isEmpty(title)) {
            builder.setContentTitle(title);
        }
        if (!TextUtils.isEmpty(text)) {
            builder.setContentText(text);
        }
        if (!TextUtils.isEmpty(ticker)) {
            builder.setTicker(ticker);
        }
        if (!TextUtils.isEmpty(bigText)) {
            builder.setStyle(new NotificationCompat.BigTextStyle().bigText(bigText));
        }
    }

    /**
     * Returns true only if getPackageInfo succeeds. A package that is not found, or any other
     * exception, is printed and reported as not installed.
     */
    private boolean isPackageInstalled(String packageName) {
        final PackageManager packageManager = getPackageManager();
        boolean installed = false;
        try {
            packageManager.getPackageInfo(packageName, 0);
            installed = true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return installed;
    }
}
