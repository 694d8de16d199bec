/*
 * Drives the sticker and GIF tabs of the emoji container through a keyboard started by
 * KeyboardHost, checking what each tap sends out or types. The sticker test shares a local
 * sticker, checks that the shared content matches the bundled asset, sees that sticker lead the
 * recents page, and then adds pages through saved preferences and a broadcast. The GIF test serves
 * a trending list from files under a temporary folder through StandInServer, waits for the grid to
 * fill, and types a GIF link. Both tests read results from Robolectric's shadows, so calls that
 * post work must be followed by layout or looper idling before asserting.
 */
package com.android.inputmethod.latin;

import static com.android.inputmethod.latin.KeyboardPanelsTest.find;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.support.v4.view.ViewPager;
import android.widget.GridView;

import com.android.inputmethod.keyboard.StickerView;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.sun.net.httpserver.HttpServer;

import emoji.keyboard.emoticonkeyboard.KeyboardHost;
import emoji.keyboard.emoticonkeyboard.R;
import emoji.keyboard.standin.StandInServer;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;

/** The sticker and GIF tabs of the emoji container, in the keyboard as the system starts it. */
@RunWith(RobolectricTestRunner.class)
public class StickerGifPanelsTest {

    @Rule
    public TemporaryFolder data = new TemporaryFolder();

    /**
     * Copies the stream in 4096-byte chunks until read returns -1, then closes it, so that two
     * sources can be compared byte for byte.
     */
    private static byte[] read(InputStream in) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) != -1; ) {
            out.write(buffer, 0, n);
        }
        in.close();
        return out.toByteArray();
    }

    /**
     * The page index is passed as a view id inside the pager, so each page view must carry its
     * index as its id. The first GridView found under that page is returned, and get(0) throws if
     * the page holds no grid.
     */
    private static GridView grid(KeyboardHost host, int pagerId, int page) {
        return find(host.inputView.findViewById(pagerId).findViewById(page), GridView.class).get(0);
    }

    @Test
    public void stickerTapSharesItIntoTheEditorsAppAndLeadsRecents() throws Exception {
        // Storage is reported as mounted before the host is created, so the keyboard sees it from
        // startup.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        KeyboardHost host = new KeyboardHost("");
        host.ime.onCodeInput(-34, -1, -1);
        host.layout();
        StickerView stickers = (StickerView) host.inputView.findViewById(R.id.sticker_view);
        // Opening the panel lands on page 1, the bundled stickers, rather than on page 0.
        assertEquals(1, stickers.viewPager.getCurrentItem());
        GridView local = grid(host, R.id.sticker_pager, 1);
        assertEquals(2, local.getAdapter().getCount());
        String name = (String) local.getAdapter().getItem(0);

        // The share goes out as a started activity, so the next intent recorded by the application
        // shadow is the one this click sent.
        local.getChildAt(0).performClick();
        Intent sent = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, sent.getAction());
        assertEquals(host.ime.getPackageName(), sent.getPackage());
        Uri uri = sent.getParcelableExtra(Intent.EXTRA_STREAM);
        // The content behind the shared URI must match the bundled asset exactly.
        assertArrayEquals(read(host.ime.getAssets().open("sticker/" + name)),
                read(host.ime.getContentResolver().openInputStream(uri)));

        stickers.viewPager.setCurrentItem(0);
        host.layout();
        // After a share, the recents page keys the sticker as the package name, a colon and the
        // file name, and puts it first.
        assertEquals(host.ime.getPackageName() + ":" + name, grid(host, R.id.sticker_pager, 0).getAdapter().getItem(0));

        PreferenceManager.getDefaultSharedPreferences(host.ime).edit().putString("pref_sticker_installed_list",
                "[{\"title\":\"Pack\",\"package_name\":\"com.example.stickers\"}]")
                .putString("pref_online_sticker_info_cache", "{\"sticker_tab_list\":[{\"package_name\":"
                        + "\"com.example.online\",\"play_url\":\"market://details?id=com.example.online\"}]}").commit();
        // The receiver runs only once the main looper is idled, so the page counts are read after
        // that.
        host.ime.sendBroadcast(new Intent("action_sticker_changed"));
        ShadowLooper.idleMainLooper();
        // Four pages are expected: the two from startup (recents at 0 and bundled stickers at 1),
        // plus one installed pack and one online tab from the two stored lists. The online tab is
        // last at index 3, and its image opens its play_url.
        assertEquals(4, stickers.pagerAdapter.getCount());
        assertEquals(4, stickers.tabIndicator.getChildCount());
        stickers.viewPager.setCurrentItem(3);
        host.layout();
        host.inputView.findViewById(R.id.sticker_pager).findViewById(R.id.image).performClick();
        assertEquals("market://details?id=com.example.online", Shadows.shadowOf(RuntimeEnvironment.getApplication())
                .getNextStartedActivity().getDataString());
    }

    @Test
    public void gifTrendTabListsServerGifsAndTapTypesTheLink() throws Exception {
        String gif = "http://gif-api.example:7080/media/g1.gif";
        // The server maps the requested host, path and query onto a file under the root, so this
        // name must match the keyboard's request character for character. A different limit or
        // offset in the request would miss the file.
        File trend = new File(data.getRoot(), "gif-api.example/v1/gifs/trending?api_key=YOUR_GIF_API_KEY&limit=18&offset=0");
        trend.getParentFile().mkdirs();
        Files.write(trend.toPath(), ("{\"data\":[{\"id\":\"g1\",\"url\":\"http://gif-api.example/gifs/g1\",\"images\":"
                + "{\"fixed_width_downsampled\":{\"url\":\"" + gif + "\"},\"fixed_width\":{\"mp4\":\"m.mp4\"}}}]}")
                .getBytes("UTF-8"));
        // The application's onCreate does this in the app.
        Fresco.initialize(RuntimeEnvironment.getApplication());
        // The server is stopped in finally, so port 7080 is free for later tests even when an
        // assertion fails.
        HttpServer server = StandInServer.serve(data.getRoot(), 7080);
        try {
            KeyboardHost host = new KeyboardHost("");
            host.ime.onCodeInput(-33, -1, -1);
            host.layout();
            GridView trending = grid(host, R.id.gif_pager, 1);
            // The list loads off the main thread, so the loop sleeps 50 ms and idles the looper to
            // deliver the reply. It gives up after 10 seconds, and the later click then fails on
            // an empty grid.
            for (long end = System.currentTimeMillis() + 10000; trending.getAdapter().getCount() == 0
                    && System.currentTimeMillis() < end; ) {
                Thread.sleep(50);
                ShadowLooper.idleMainLooper();
            }
            host.layout();
            trending.getChildAt(0).performClick();
            // A tapped GIF is typed into the editor as text: the prefix "Gif: " followed by the
            // downsampled image URL from the served list.
            assertEquals("Gif: " + gif, host.text());

            ((ViewPager) host.inputView.findViewById(R.id.gif_pager)).setCurrentItem(0);
            host.layout();
            // Page 0 holds the GIFs already sent, so the single tap above makes it hold exactly
            // one.
            assertEquals(1, grid(host, R.id.gif_pager, 0).getAdapter().getCount());
            host.inputView.findViewById(R.id.search_btn).performClick();
            assertTrue(Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()
                    .getBooleanExtra("from_gifview_search", false));
        } finally {
            server.stop(0);
        }
    }
}
