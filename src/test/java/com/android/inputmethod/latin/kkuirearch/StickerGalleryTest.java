/*
 * Exercises the sticker gallery, its pack details and sort screen, the keyboard's invite menu, and
 * how the app reacts when add-on packages are installed or removed. packageChange is the shared
 * driver: it changes the shadow package manager, then hands the matching broadcast straight to the
 * one receiver the manifest declares. That way every page and preference that tracks packages
 * updates as it would on a device. Started activities are read from the application's shadow
 * through nextStarted, and gallery data comes from JSON under the temporary folder, served on port
 * 7080.
 */
package com.android.inputmethod.latin.kkuirearch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.android.inputmethod.keyboard.StickerView;
import com.android.inputmethod.latin.kkuirearch.views.invite.InviteActivity;
import com.sun.net.httpserver.HttpServer;

import emoji.keyboard.emoticonkeyboard.AppHost;
import emoji.keyboard.emoticonkeyboard.KeyboardHost;
import emoji.keyboard.emoticonkeyboard.R;
import emoji.keyboard.standin.StandInServer;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.TimeUnit;

/** Sticker gallery, pack details, pack order, invites, and the add-on tracking of ArtReceiver. */
@RunWith(RobolectricTestRunner.class)
public class StickerGalleryTest {
    /**
     * Package prefix of sticker packs; the last segment is the pack's name, which packageChange
     * also uses as its label.
     */
    private static final String PACK = "com.emojifamily.emoji.keyboard.sticker.";

    @Rule
    public TemporaryFolder data = new TemporaryFolder();

    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Installs (versionCode > 0) or removes the package as the host allows, and delivers the system's
     * broadcast to the receivers the manifest declares for it (Robolectric's own delivery drops the
     * manifest filters' data scheme).
     */
    private void packageChange(String action, String pkg, int versionCode) throws Exception {
        // Only a positive version installs; an ADDED change with version 0 installs nothing but
        // still broadcasts, so the receiver finds no app to read.
        if (versionCode > 0) {
            PackageInfo info = new PackageInfo();
            info.packageName = pkg;
            info.versionCode = versionCode;
            info.applicationInfo = new ApplicationInfo();
            info.applicationInfo.packageName = pkg;
            // The label is the text after the last dot, e.g. "cats" for PACK + "cats".
            info.applicationInfo.nonLocalizedLabel = pkg.substring(pkg.lastIndexOf('.') + 1);
            shadowOf(app.getPackageManager()).installPackage(info);
        } else if (action.equals(Intent.ACTION_PACKAGE_REMOVED)) {
            shadowOf(app.getPackageManager()).deletePackage(pkg);
        }
        Intent intent = new Intent(action, Uri.parse("package:" + pkg));
        List<ResolveInfo> receivers = app.getPackageManager().queryBroadcastReceivers(intent, 0);
        // Exactly one manifest receiver must match the action and package scheme; it is created
        // reflectively, so it needs a public no-argument constructor.
        assertEquals(1, receivers.size());
        ((BroadcastReceiver) Class.forName(receivers.get(0).activityInfo.name).newInstance()).onReceive(app, intent);
        // Runs what the receiver posted to the main thread before the caller asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String button(ListView list, int row) {
        // Builds a fresh row view from the adapter, so a row's button text can be read even when
        // that row isn't laid out.
        return ((Button) list.getAdapter().getView(row, null, list).findViewById(R.id.install_or_remove)).getText().toString();
    }

    private Intent nextStarted() {
        // Read from the application's shadow, so intents started by any activity of the app are
        // seen.
        return shadowOf(app).getNextStartedActivity();
    }

    /** A9: from the keyboard's "+" the gallery lists the server's packs; a pack opens its details. */
    @Test
    public void galleryListsServerPacksAndOpensAPacksDetails() throws Exception {
        File json = new File(data.getRoot(), "api.example/sticker/sticker.php");
        json.getParentFile().mkdirs();
        Files.write(json.toPath(), ("{\"top_sticker_list\":[{\"title\":\"Cats\",\"package_name\":\"" + PACK + "cats\","
                + "\"top_img_url\":\"http://api.example:7080/t.png\"}],\"sticker_list\":[{\"title\":\"Cats\",\"package_name\":\""
                + PACK + "cats\",\"icon_url\":\"i\",\"play_url\":\"market://details?id=" + PACK + "cats\"},{\"title\":\"Dogs\",\"package_name\":\"" + PACK
                + "dogs\",\"icon_url\":\"i\",\"play_url\":\"market://details?id=" + PACK + "dogs\"}]}").getBytes("UTF-8"));
        // Cats is installed before the gallery loads, so its row shows Remove while Dogs shows
        // Install.
        packageChange(Intent.ACTION_PACKAGE_ADDED, PACK + "cats", 1);
        HttpServer server = StandInServer.serve(data.getRoot(), 7080);
        Activity activity;
        ListView list;
        try {
            activity = AppHost.start(AppHost.withExtras(AppHost.launchIntent(), "from_sticker_view=true")).get();
            AppHost.settle(activity);
            list = (ListView) activity.findViewById(R.id.sticker_list);
            final ListView shown = list;
            // The list fills asynchronously; the server is stopped once both packs have arrived,
            // since later steps need no network.
            assertTrue(KeyboardHost.waitFor(() -> shown.getAdapter().getCount() == 2));
        } finally {
            server.stop(0);
        }
        AppHost.layout(activity);
        assertEquals("[Cats, Remove]", AppHost.visibleTexts(list).toString());
        assertEquals("Install", button(list, 1));
        // Installing this package gives the details page's invite button an app to target.
        packageChange(Intent.ACTION_PACKAGE_ADDED, "com.facebook.katana", 1);

        list.performItemClick(list.getChildAt(0), 0, 0);
        ActivityController<StickersGalleryDetailActivity> detail = Robolectric.buildActivity(StickersGalleryDetailActivity.class, nextStarted()).setup();
        Button download = (Button) detail.get().findViewById(R.id.download);
        download.performClick();
        // The download button starts a chooser; the share intent it wraps carries text naming the
        // pack's package.
        Intent share = nextStarted().getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains(PACK + "cats"));
        detail.get().findViewById(R.id.facebook_invite).performClick();
        assertEquals("com.facebook.katana", nextStarted().getPackage());

        // The pack's app removed: both open pages hear action_sticker_changed once a frame has run.
        packageChange(Intent.ACTION_PACKAGE_REMOVED, PACK + "cats", 0);
        // Listeners act on the next frame, so one 16 ms frame of the main looper is run before the
        // button texts are checked.
        ShadowLooper.idleMainLooper(16, TimeUnit.MILLISECONDS);
        assertEquals(activity.getString(R.string.stickers_download), download.getText().toString());
        assertEquals("Install", button(list, 0));
        // The banners were rebuilt: the old page left the pager as the new one came in.
        assertEquals(1, ((ViewGroup) activity.findViewById(R.id.sticker_banner)).getChildCount());

        activity.findViewById(R.id.sticker_sort).performClick();
        assertEquals(StickersSortActivity.class.getName(), nextStarted().getComponent().getClassName());
    }

    /** A9: installed packs dragged into a new order are saved, and the keyboard's sticker tabs follow. */
    @Test
    public void reorderedPacksAreSavedAndTheKeyboardsStickerTabsFollow() throws Exception {
        packageChange(Intent.ACTION_PACKAGE_ADDED, PACK + "cats", 1);
        packageChange(Intent.ACTION_PACKAGE_ADDED, PACK + "dogs", 1);
        KeyboardHost host = new KeyboardHost("");
        StickerView stickers = (StickerView) host.inputView.findViewById(R.id.sticker_view);
        // Tab 2 is the first installed pack, cats, since it was installed first; the indexes
        // before it hold other tabs.
        assertEquals(PACK + "cats", stickers.stickerInfos.get(2).getPackage_name());

        StickersSortActivity sort = Robolectric.buildActivity(StickersSortActivity.class).setup().get();
        // Moves the second pack to the front; done saves the order and finishes, and the same
        // keyboard's StickerView picks up the new order once the looper idles.
        sort.drop(1, 0);
        sort.findViewById(R.id.done).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(sort.isFinishing());
        assertEquals(PACK + "dogs", stickers.stickerInfos.get(2).getPackage_name());
        assertEquals(PACK + "cats", stickers.stickerInfos.get(3).getPackage_name());
    }

    /** Y2: add-on apps coming and going keep the art packs, the emoji style and its add-on's version. */
    @Test
    public void packageChangesKeepArtPacksAndTheEmojiStyle() throws Exception {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);
        // An art pack whose app can't be read (gone again) is named after its package.
        packageChange(Intent.ACTION_PACKAGE_ADDED, "com.emojifamily.emoji.keyboard.art.cats", 0);
        // Version 0 installs nothing, so the receiver can't read the app and labels the art pack
        // from its package name.
        assertTrue(prefs.getString("pref_art_pacakge_collection", "").contains("\"label\":\"cats\""));
        prefs.edit().putString("kbd_emoji_style", "5").commit();
        // Adding the style add-on stores its version code while the chosen style is "5".
        packageChange(Intent.ACTION_PACKAGE_ADDED, "com.emojifamily.emoji.keyboard.style.coloremoji", 7);
        assertEquals(7, prefs.getInt("kbd_emoji_one_style_version", 0));
        packageChange(Intent.ACTION_PACKAGE_REMOVED, "com.emojifamily.emoji.keyboard.style.coloremoji", 0);
        // Removing the add-on resets the style to "2" and drops the stored version.
        assertEquals("2", prefs.getString("kbd_emoji_style", ""));
        assertFalse(prefs.contains("kbd_emoji_one_style_version"));
    }

    /** A12: the keyboard's Facebook invite hands the app link to the Facebook app; back from it, the screen closes. */
    @Test
    public void keyboardInviteHandsTheAppLinkToFacebookAndCloses() throws Exception {
        packageChange(Intent.ACTION_PACKAGE_ADDED, "com.facebook.katana", 1);
        KeyboardHost host = new KeyboardHost("");
        // Opens the top menu popup; host.layout runs so the popup's grid has its views, and the
        // icon of item 4 opens the invite options.
        host.inputView.findViewById(R.id.top_menu_btn).performClick();
        PopupWindow popup = shadowOf(app).getLatestPopupWindow();
        host.layout();
        GridView items = (GridView) popup.getContentView().findViewById(R.id.top_menu_grid_view);
        items.getAdapter().getView(4, null, items).findViewById(R.id.top_menu_icon).performClick();
        popup.getContentView().findViewById(R.id.top_menu_popup_invite_facebook_layout).performClick();

        // Built from the intent the keyboard started; on setup it starts the send intent to the
        // installed app, with the app link as its text.
        ActivityController<InviteActivity> invite = Robolectric.buildActivity(InviteActivity.class, nextStarted()).setup();
        Intent send = nextStarted();
        assertEquals("com.facebook.katana", send.getPackage());
        assertEquals("https://fb.me/YOUR_APP_LINK_ID", send.getStringExtra(Intent.EXTRA_TEXT));
        assertFalse(invite.get().isFinishing());
        // Pausing and resuming stands for coming back from the other app, after which the screen
        // finishes.
        invite.pause().resume();
        assertTrue(invite.get().isFinishing());
    }
}
