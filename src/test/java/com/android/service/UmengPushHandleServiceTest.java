/*
 * Runs the push-handling service on a JSON message body for every message type and checks the
 * notification it posts. It checks that the notification has a registered channel, which activity
 * its tap opens, which flag extra that activity gets, and that an icon named by a file URL is
 * loaded. The push helper clears earlier notifications and starts the service with one start
 * command. It then polls for up to ten seconds (1000 steps of 10 ms) until a notification appears.
 * The tap target is read back from the saved intents of the notification's pending intent.
 */
package com.android.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.android.inputmethod.latin.kkuirearch.KKEmojiSetupActivity;
import com.android.inputmethod.latin.kkuirearch.StickersGalleryDetailActivity;
import com.android.inputmethod.latin.kkuirearch.ThemeDetailsActivity;
import com.android.inputmethod.latin.kkuirearch.TipsActivity;
import com.miriria.promotion.utils.ImageLoaderHelper;

import emoji.keyboard.searchbox.SearchActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;

@RunWith(RobolectricTestRunner.class)
public class UmengPushHandleServiceTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
    private Notification notification;

    /** Delivers a push as the push stand-in does; returns the intent that its notification's tap opens. */
    private Intent push(String extra) throws Exception {
        // Cleared first so that notification 0 read below is the one this push posted.
        manager.cancelAll();
        // The body is the JSON object {"extra":{...}} with the caller's fields spliced inside, so
        // callers pass bare "key":"value" pairs without braces.
        Intent intent = new Intent(app, UmengPushHandleService.class).putExtra("body", "{\"extra\":{" + extra + "}}");
        Robolectric.buildService(UmengPushHandleService.class, intent).create().startCommand(0, 1);
        for (int i = 0; i < 1000 && shadowOf(manager).size() == 0; i++) {
            Thread.sleep(10);
        }
        notification = shadowOf(manager).getNotification(0);
        // A notification whose channel was never created on the manager fails here.
        assertNotNull(manager.getNotificationChannel(notification.getChannelId()));
        Intent[] intents = shadowOf(notification.contentIntent).getSavedIntents();
        // When the pending intent holds a stack of intents, the last one is the screen shown on
        // top after the tap.
        Intent target = intents[intents.length - 1];
        assertNotNull(target.getStringExtra("body"));
        return target;
    }

    @Test
    public void eachMessageTypePostsANotificationThatOpensItsScreen() throws Exception {
        // Each row holds the msg_type value, the activity class the tap must open, and the boolean
        // extra that activity must carry, or null where no flag is checked.
        Object[][] types = {
                {"theme", ThemeDetailsActivity.class, null}, {"featured_theme", KKEmojiSetupActivity.class, "from_FeaturedThemePush"},
                {"art", KKEmojiSetupActivity.class, "from_ArtPush"}, {"sticker", StickersGalleryDetailActivity.class, "from_sticker_push"},
                {"sticker_gallery", KKEmojiSetupActivity.class, "from_sticker_gallery_push"}, {"holiday", KKEmojiSetupActivity.class, null},
                {"emoji", KKEmojiSetupActivity.class, "from_emoji_push"}, {"search", SearchActivity.class, "from_search_push"},
                {"search_tab2", SearchActivity.class, "from_search_tab2_push"}, {"gif", KKEmojiSetupActivity.class, "from_gif_push"}};
        for (Object[] type : types) {
            Intent target = push("\"msg_type\":\"" + type[0] + "\",\"package_name\":\"not.installed\",\"notification_title\":\"t\"");
            assertEquals(((Class<?>) type[1]).getName(), target.getComponent().getClassName());
            // For a null flag the check passes without reading the extras.
            assertTrue(type[2] == null || target.getBooleanExtra((String) type[2], false));
        }
        // The order matters: the sub_tip string at index i must arrive as the int extra i, so
        // "online_theme" becomes 2 and "upgrade" becomes 17.
        String[] subTips = {"top_row_emoji", "emoji_plugin", "online_theme", "sticker", "quick_response", "color_setting",
                "wallpaper", "font", "key_tone", "emoji_art", "one_hand", "arrow_keys", "swype", "clipboard",
                "switch_language", "symbol", "emoticon", "upgrade"};
        for (int i = 0; i < subTips.length; i++) {
            Intent target = push("\"msg_type\":\"tips\",\"sub_tip\":\"" + subTips[i] + "\"");
            assertEquals(TipsActivity.class.getName(), target.getComponent().getClassName());
            assertEquals(i, target.getIntExtra("sub_tip", -1));
        }
    }

    @Test
    public void theIconLoadsThroughTheImageLoader() throws Exception {
        // Initialises ImageLoaderHelper before the push, since the icon is expected to load
        // through it.
        ImageLoaderHelper.init(app);
        File icon = new File(app.getCacheDir(), "icon.png");
        ImageIO.write(new BufferedImage(4, 4, BufferedImage.TYPE_INT_RGB), "png", icon);
        push("\"msg_type\":\"featured_theme\",\"notification_icon\":\"file://" + icon + "\"");
        assertNotNull(notification.getLargeIcon());
    }
}
