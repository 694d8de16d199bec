/*
 * Exercises the strip above the keys and what the keyboard does at startup. Shortcut buttons open
 * the GIF panel, the theme screen and search; the top menu popup opens settings and types a quick
 * response; a key press vibrates for the stored duration. The remote configuration test serves a
 * hash file and three lists from a temporary folder, then starts a new KeyboardHost for each
 * round. A list is fetched only when its hash changed or its last fetch failed. Results are read
 * from shared preferences, which persist across hosts within a test, so each round builds on the
 * state of the one before.
 */
package com.android.inputmethod.latin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.PopupWindow;

import emoji.keyboard.emoticonkeyboard.KeyboardHost;
import emoji.keyboard.emoticonkeyboard.R;
import emoji.keyboard.standin.StandInServer;

import com.sun.net.httpserver.HttpServer;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.nio.file.Files;

/** The keyboard's top strip: shortcut row, top menu, key feedback and remote configuration. */
@RunWith(RobolectricTestRunner.class)
public class TopStripTest {
    @Rule
    public TemporaryFolder data = new TemporaryFolder();

    /**
     * Each call removes one recorded intent, so calls must follow the order in which the clicks
     * started activities.
     */
    static Intent nextStarted() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    @Test
    public void shortcutRowOpensGifPanelThemesAndSearch() {
        KeyboardHost host = new KeyboardHost("");
        host.inputView.findViewById(R.id.gif).performClick();
        host.layout();
        // Opening the GIF panel also hides its red dot, so the mark is cleared by the visit
        // itself.
        assertEquals(View.VISIBLE, host.inputView.findViewById(R.id.gif_view).getVisibility());
        assertEquals(View.GONE, host.inputView.findViewById(R.id.gif_red_point).getVisibility());

        host.inputView.findViewById(R.id.theme).performClick();
        // Theme and search clicks start activities at once; the extra tells the theme screen it
        // was opened from the top menu.
        assertTrue(nextStarted().getBooleanExtra("from_TopMenu", false));
        host.inputView.findViewById(R.id.search).performClick();
        assertEquals("emoji.keyboard.searchbox.SearchActivity", nextStarted().getComponent().getClassName());
    }

    @Test
    public void topMenuOpensSettingsAndTypesAQuickResponse() {
        KeyboardHost host = new KeyboardHost("");
        host.inputView.findViewById(R.id.top_menu_btn).performClick();
        // The popup is read from the application shadow, so it must be the latest popup shown.
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        // Layout runs before the menu's views are used, so the grid and pager have their children.
        host.layout();
        View menu = popup.getContentView();
        GridView items = (GridView) menu.findViewById(R.id.top_menu_grid_view);
        // The item view is built through the adapter rather than taken from the grid, so the click
        // does not depend on the grid having laid out its children.
        items.getAdapter().getView(0, null, items).findViewById(R.id.top_menu_icon).performClick();
        assertTrue(nextStarted().getBooleanExtra("from_TopMenu_setting", false));

        host.inputView.findViewById(R.id.top_menu_btn).performClick();
        popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        menu = popup.getContentView();
        ((ViewPager) menu.findViewById(R.id.viewpager)).setCurrentItem(1);
        // Switching pages posts work, so the looper is idled before the response list is read.
        ShadowLooper.idleMainLooper();
        ListView responses = (ListView) menu.findViewById(R.id.response_list);
        String first = (String) responses.getAdapter().getItem(0);
        responses.getAdapter().getView(0, null, responses).findViewById(R.id.response).performClick();
        // Tapping a response types exactly the adapter's text into the editor.
        assertEquals(first, host.text());
        host.ime.toDismissTopMenuPopup();
        // The dismiss call closes the same popup object that was opened, which shows no second
        // popup is left behind.
        assertFalse(popup.isShowing());
    }

    @Test
    public void keyPressVibratesForTheSetDuration() {
        // Both preferences are written before the host starts, because the keyboard reads them at
        // startup.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putBoolean("vibrate_on", true).putInt("pref_vibration_duration_settings", 30).commit();
        KeyboardHost host = new KeyboardHost("");
        host.ime.onPressKey(-5, 0, true);
        Vibrator vibrator = (Vibrator) RuntimeEnvironment.getApplication().getSystemService(Context.VIBRATOR_SERVICE);
        // The shadow records the duration of the last vibration, which equals the stored 30 ms.
        assertEquals(30, shadowOf(vibrator).getMilliseconds());
    }

    static void serve(File root, String path, String body) throws Exception {
        File file = new File(root, path);
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), body.getBytes("UTF-8"));
    }

    @Test
    public void remoteConfigurationFetchesListsWhoseHashChangedOrFailed() throws Exception {
        File root = data.getRoot();
        // The hash file carries one hash per list: recent apps, shuffle icon and stickers. Each
        // list's hash is compared with the one stored from its last successful fetch.
        serve(root, "api.example/config/hash_info.php", "{\"emoji_recent_prom_hash_code\":\"e1\","
                + "\"shuffle_icon_hash_code\":\"s1\",\"sticker_hash_code\":\"k1\"}");
        serve(root, "api.example/config/emoji_recent_apps.php", "{\"applist\":[]}");
        serve(root, "api.example/config/shuffle_icon.php", "{\"top_bar_shuffle_icon\":\"http://x/i.png\"}");
        serve(root, "api.example/sticker/sticker.php", "{\"stickers\":[]}");
        HttpServer server = StandInServer.serve(root, 7080);
        try {
            final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
            // Creating a host starts the fetch; the instance itself is not needed.
            new KeyboardHost("");
            assertTrue(KeyboardHost.waitFor(() -> prefs.contains("pref_online_sticker_info_cache")
                    && prefs.contains("pref_emoji_recent_tab_app_list")
                    && prefs.contains("pref_top_bar_shuffle_icon_info")));
            assertEquals("{\"applist\":[]}", prefs.getString("pref_emoji_recent_tab_app_list", ""));
            assertEquals("http://x/i.png", prefs.getString("pref_top_bar_shuffle_icon_info", ""));

            // Same hashes again: the cached lists stay as they are, and the seen sticker mark stays off.
            prefs.edit().putString("pref_emoji_recent_tab_app_list", "cached").putBoolean("pref_online_sticker_updated", false).commit();
            new KeyboardHost("");
            // waitFor returning false means the stored list never changed within its timeout. With
            // hashes e1, s1 and k1 unchanged, nothing is fetched again.
            assertFalse(KeyboardHost.waitFor(() -> !"cached".equals(prefs.getString("pref_emoji_recent_tab_app_list", ""))));
            assertFalse(prefs.getBoolean("pref_online_sticker_updated", false));

            // New hashes: the sticker mark lights; the app list fails, so its old hash stays.
            serve(root, "api.example/config/hash_info.php", "{\"emoji_recent_prom_hash_code\":\"e2\","
                    + "\"shuffle_icon_hash_code\":\"s1\",\"sticker_hash_code\":\"k2\"}");
            // Only the sticker and app list hashes change (k1 to k2 and e1 to e2); the shuffle
            // icon hash stays s1, so that list is not requested.
            serve(root, "api.example/sticker/sticker.php", "{\"stickers\":[{}]}");
            // Deleting the file makes the app list request fail, so its stored hash must stay e1
            // rather than advance to e2.
            new File(root, "api.example/config/emoji_recent_apps.php").delete();
            new KeyboardHost("");
            assertTrue(KeyboardHost.waitFor(() -> "{\"stickers\":[{}]}".equals(prefs.getString("pref_online_sticker_info_cache", ""))));
            assertTrue(prefs.getBoolean("pref_online_sticker_updated", false));
            assertEquals("e1", prefs.getString("pref_emoji_recent_tab_app_list_hash", ""));

            // Served again under the same hash, the failed list is fetched and stored.
            serve(root, "api.example/config/emoji_recent_apps.php", "{\"applist\":[],\"v\":2}");
            // The hash is still e2 on the server, but the stored hash is e1, so the restored list
            // is fetched and saved.
            new KeyboardHost("");
            assertTrue(KeyboardHost.waitFor(() -> "{\"applist\":[],\"v\":2}".equals(prefs.getString("pref_emoji_recent_tab_app_list", ""))));
        } finally {
            // Stopped in finally so port 7080 is released for other tests.
            server.stop(0);
        }
    }
}
