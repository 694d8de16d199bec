/*
 * Robolectric tests of the GIF gallery page in the main setup activity, against JSON and GIF bytes
 * written into a temporary folder and served by StandInServer on port 7080. serve writes trending,
 * category, keyword and next-page responses before each test and starts the server, retrying while
 * the port is busy; stop shuts it down and clears FileProvider's cached roots. gallery launches
 * the activity with extras, showsPage polls until the pager's visible grid starts with a given id
 * and holds a given count, and the share helpers wait for the next started intent and read the
 * bytes behind its stream URI. Each wait advances the main looper's clock and lays out the
 * activity while downloads proceed in real time.
 */
package com.android.inputmethod.latin.kkuirearch.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.SystemClock;
import android.support.v4.content.FileProvider;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import com.android.inputmethod.keyboard.GifSearchPageView;
import com.android.inputmethod.latin.kkuirearch.GifSearchDetailActivity;
import com.android.inputmethod.latin.kkuirearch.KKEmojiSetupActivity;
import com.android.inputmethod.latin.kkuirearch.utils.MediaUtils;
import com.android.inputmethod.latin.kkuirearch.views.pulltorefresh.PullToRefreshGridView;
import com.android.inputmethod.latin.settings.SettingsHelper;
import com.sun.net.httpserver.HttpServer;

import emoji.keyboard.emoticonkeyboard.AppHost;
import emoji.keyboard.emoticonkeyboard.R;
import emoji.keyboard.standin.StandInServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

/** A10: the GIF gallery page on GIF API data served by the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class GifGalleryFragmentTest {
    /**
     * Request paths below this directory, query strings included, become the served file names.
     */
    private static final String API = "gif-api.example/v1/gifs/";
    /**
     * Body of every served GIF; the share test compares shared bytes against it.
     */
    private static final byte[] GIF = "GIF89a stand-in".getBytes();

    @Rule
    public TemporaryFolder data = new TemporaryFolder();
    /**
     * Set by serve before each test and stopped by stop after it.
     */
    private HttpServer server;

    @Before
    public void serve() throws Exception {
        // First pages hold 24 GIFs; the limit=48&offset=0 request for "happy cat" holds 30, h0 to
        // h29, so its next page is expected to show the six from h24 on.
        gifs("trending?api_key=YOUR_GIF_API_KEY&limit=24&offset=0", "t", 24);
        gifs("search?api_key=YOUR_GIF_API_KEY&q=emoji%20sticker&limit=24&offset=0", "s", 24);
        gifs("search?api_key=YOUR_GIF_API_KEY&q=happy%20cat&limit=24&offset=0", "h", 24);
        gifs("search?api_key=YOUR_GIF_API_KEY&q=happy%20cat&limit=48&offset=0", "h", 30);
        // Only t0 has a media file, the one the share test downloads.
        write("gif-api.example/media/t0.gif", GIF);
        // Binding retries every 200 ms; after more than 300 failures, about a minute, the
        // BindException is rethrown.
        for (int tries = 0; server == null; tries++) {
            try {
                server = StandInServer.serve(data.getRoot(), 7080);
            } catch (java.net.BindException busy) {
                // Another test run on this machine holds the port for a moment.
                if (tries > 300) {
                    throw busy;
                }
                Thread.sleep(200);
            }
        }
    }

    @After
    public void stop() throws Exception {
        server.stop(0);
        // FileProvider keeps its path roots in a static cache that outlives a test; clearing it
        // makes the next provider work them out again.
        forgetFileProviderRoots();
    }

    private static void forgetFileProviderRoots() throws Exception {
        // Reflection reaches the private static field sCache; the map is cleared in place, not
        // replaced.
        Field roots = FileProvider.class.getDeclaredField("sCache");
        roots.setAccessible(true);
        ((Map<?, ?>) roots.get(null)).clear();
    }

    /**
     * Writes count entries with ids from prefix0 up; for example ("t", 24) gives t0 to t23, each
     * with a page URL ending happy-dance-t0 and so on, a downsampled .gif URL and an .mp4 URL
     * under the server's media path.
     */
    private void gifs(String request, String prefix, int count) throws Exception {
        StringBuilder json = new StringBuilder("{\"data\":[");
        for (int i = 0; i < count; i++) {
            String media = "http://gif-api.example:7080/media/" + prefix + i;
            // A comma goes before every entry but the first.
            json.append(i > 0 ? "," : "").append("{\"id\":\"").append(prefix).append(i)
                    .append("\",\"url\":\"https://gif-site.example/gifs/happy-dance-").append(prefix).append(i)
                    .append("\",\"images\":{\"fixed_width_downsampled\":{\"url\":\"").append(media)
                    .append(".gif\"},\"fixed_width\":{\"mp4\":\"").append(media).append(".mp4\"}}}");
        }
        write(API + request, json.append("]}").toString().getBytes());
    }

    private void write(String path, byte[] bytes) throws Exception {
        File file = new File(data.getRoot(), path);
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), bytes);
    }

    /**
     * The condition is checked before each round; after 1000 rounds of 10 ms real sleep and 10 ms
     * of looper time, about ten seconds, the assertion fails the test.
     */
    private static void waitFor(Activity activity, Callable<Boolean> condition) throws Exception {
        for (int i = 0; !condition.call(); i++) {
            assertTrue(i < 1000);
            Thread.sleep(10);
            // The clock moves, as on a screen: Glide's lifecycle fragment is committed then.
            ShadowLooper.idleMainLooper(10, TimeUnit.MILLISECONDS);
            // Laying out each round lets grids create child views for data that has just arrived.
            AppHost.layout(activity);
        }
    }

    private static ActivityController<KKEmojiSetupActivity> gallery(String extras) throws Exception {
        // Extras are given as a string for AppHost.withExtras, as in
        // "from_gif_push=true,gif_keyword=emoji sticker".
        ActivityController<KKEmojiSetupActivity> controller = AppHost.start(AppHost.withExtras(AppHost.launchIntent(), extras));
        // Runs what the launch posted to the main looper within its first 300 ms.
        ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS);
        AppHost.settle(controller.get());
        while (Shadows.shadowOf(controller.get()).getNextStartedActivity() != null) {
            // Drops the keyboard set-up screen the launch starts.
        }
        return controller;
    }

    /** The grid of the page the GIF pager shows. */
    private static GridView shownGrid(Activity activity) {
        ViewPager pager = (ViewPager) activity.findViewById(R.id.gif_search_fragment_viewpager);
        for (int i = 0; i < pager.getChildCount(); i++) {
            View page = pager.getChildAt(i);
            // The page on screen is the one whose left edge equals the pager's horizontal scroll;
            // other pages sit at other offsets.
            if (page instanceof GifSearchPageView && page.getLeft() == pager.getScrollX()) {
                // The grid sits inside a pull-to-refresh wrapper whose refreshable view holds the
                // items.
                return ((PullToRefreshGridView) page.findViewById(R.id.gv_search_gif)).getRefreshableView();
            }
        }
        throw new AssertionError("no page shown");
    }

    private static String firstId(Activity activity) {
        GridView grid = shownGrid(activity);
        // Items are strings whose first space-separated word is the GIF id; an empty grid gives
        // "", which never equals an expected id.
        return grid.getCount() == 0 ? "" : ((String) grid.getItemAtPosition(0)).split(" ")[0];
    }

    private static void showsPage(final Activity activity, final String firstId, final int count) throws Exception {
        waitFor(activity, () -> firstId.equals(firstId(activity)) && shownGrid(activity).getCount() == count);
    }

    private static void tapText(View view, String text) {
        // Every matching TextView below view is clicked, not just the first.
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            view.performClick();
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                tapText(((ViewGroup) view).getChildAt(i), text);
            }
        }
    }

    private static void pullUp(View view) {
        long time = SystemClock.uptimeMillis();
        // A drag at x 100 from y 280 up to 20, 16 ms apart with one shared down time: an upward
        // pull that, after scrolling to the last item, is expected to ask for the next page.
        int[] ys = {280, 240, 20, 20};
        int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP};
        for (int i = 0; i < ys.length; i++) {
            view.dispatchTouchEvent(MotionEvent.obtain(time, time + i * 16, actions[i], 100, ys[i], 0));
        }
    }

    private static Intent openFirstGif(Activity activity) throws Exception {
        showsPage(activity, "t0", 24);
        GridView grid = shownGrid(activity);
        // Tapping the first child is expected to start the detail activity, checked by class name.
        grid.getChildAt(0).performClick();
        Intent detail = Shadows.shadowOf(activity).getNextStartedActivity();
        assertEquals(GifSearchDetailActivity.class.getName(), detail.getComponent().getClassName());
        return detail;
    }

    private static Intent nextShare(final Activity activity) throws Exception {
        final Intent[] started = new Intent[1];
        // The array lets the lambda keep the intent it popped, since getNextStartedActivity
        // removes it from the shadow.
        waitFor(activity, () -> (started[0] = Shadows.shadowOf(activity).getNextStartedActivity()) != null);
        return started[0];
    }

    private static byte[] sharedBytes(Intent share) throws Exception {
        Uri stream = share.getParcelableExtra(Intent.EXTRA_STREAM);
        // The bytes come from whatever the stream URI resolves to through the app's content
        // resolver.
        try (InputStream in = RuntimeEnvironment.getApplication().getContentResolver().openInputStream(stream)) {
            return in.readAllBytes();
        }
    }

    /** Drawer id 11: trending, a category tab, a typed query of two words, its next page, back to the tabs. */
    @Test
    public void searchesByCategoryAndKeywordAndPages() throws Exception {
        KKEmojiSetupActivity activity = gallery("").get();
        // Clicks the drawer entry titled "GIF gallery"; entries without an item_title view are
        // skipped.
        ViewGroup drawer = (ViewGroup) activity.findViewById(R.id.top_section_container);
        for (int i = 0; i < drawer.getChildCount(); i++) {
            TextView title = (TextView) drawer.getChildAt(i).findViewById(R.id.item_title);
            if (title != null && "GIF gallery".contentEquals(title.getText())) {
                drawer.getChildAt(i).performClick();
            }
        }
        AppHost.settle(activity);
        // The gallery opens on trending, t0 to t23.
        showsPage(activity, "t0", 24);

        tapText(activity.findViewById(R.id.gif_search_fragment_indicator_tab), "Stickers");
        AppHost.settle(activity);
        showsPage(activity, "s0", 24);

        // The next page fails at first.
        File next = new File(data.getRoot(), API + "search?api_key=YOUR_GIF_API_KEY&q=happy%20cat&limit=48&offset=0");
        // Moving the next-page file away leaves the server without it until it is moved back.
        File held = new File(data.getRoot(), "held");
        next.renameTo(held);
        ((TextView) activity.findViewById(R.id.gif_search_src_text)).setText("happy cat");
        // The two-word query is expected to be requested as happy%20cat, matching the served file
        // names.
        activity.findViewById(R.id.gif_search_go_btn).performClick();
        showsPage(activity, "h0", 24);
        final ViewGroup pull = (ViewGroup) activity.findViewById(R.id.gv_search_gif);
        // Selecting item 23, the last of the first 24, puts the grid at its end before the pull.
        shownGrid(activity).setSelection(23);
        AppHost.layout(activity);
        pullUp(pull);
        // The test takes child 1 of the pull-to-refresh view going GONE as the end of the failed
        // load.
        waitFor(activity, () -> pull.getChildAt(1).getVisibility() == View.GONE);
        held.renameTo(next);
        pullUp(pull);
        // With the file back, a second pull is expected to show h24 to h29: 30 served minus the 24
        // already shown.
        showsPage(activity, "h24", 6);

        // Back from the results is expected to bring back the tab indicator.
        activity.onBackPressed();
        AppHost.settle(activity);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.gif_search_fragment_indicator_tab).getVisibility());
    }

    /** A tap opens the GIF with its related keywords; it goes to Messenger, then Share sends the downloaded file to the chooser. */
    @Test
    public void opensAGifAndSharesTheDownloadedFile() throws Exception {
        // The app's folders and the file provider's roots are worked out once a test JVM: both here.
        ShadowEnvironment.setExternalStorageDirectory(new File(SettingsHelper.appDirPath).getParentFile().toPath());
        // Cleared again after the storage root moves, so the provider's roots come from the new
        // directory.
        forgetFileProviderRoots();
        // A package of this name is installed so the detail screen can send to it; the test later
        // expects it as the share target.
        Shadows.shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(
                new PackageInfo() { { packageName = "com.facebook.orca"; } });
        // from_gifview_search=true opens the gallery, and the first trending GIF is tapped.
        Intent detail = openFirstGif(gallery("from_gifview_search=true").get());
        assertEquals("t0", detail.getStringExtra("id"));
        assertEquals("http://gif-api.example:7080/media/t0.mp4", detail.getStringExtra("gifMp4Url"));
        // The related keywords are expected as "happy dance " with a trailing space, beside the
        // served page URL that ends happy-dance-t0.
        assertEquals("happy dance ", detail.getStringExtra("gifRelatedKey"));

        GifSearchDetailActivity details = Robolectric.buildActivity(GifSearchDetailActivity.class, detail).setup().get();
        // Expected to download the GIF and start an intent aimed at the installed package whose
        // stream holds the served bytes.
        details.findViewById(R.id.gif_search_button_messenger).performClick();
        Intent messenger = nextShare(details);
        assertEquals("com.facebook.orca", messenger.getPackage());
        assertEquals(new String(GIF), new String(sharedBytes(messenger)));
        // Gone from the cache, the GIF is downloaded again, and goes to the chooser, not to Messenger.
        new File(MediaUtils.getGifMapping("t0")).delete();
        // With the cached file gone, Share has to download again; the result is a chooser wrapping
        // the send intent in EXTRA_INTENT.
        details.findViewById(R.id.gif_search_button_share).performClick();
        Intent chooser = nextShare(details);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals(new String(GIF), new String(sharedBytes((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT))));
    }

    /** A GIF push opens its keyword; a second push to the running app opens the new one. */
    @Test
    public void gifPushOpensItsKeyword() throws Exception {
        // Extras are comma-separated pairs; the space inside the keyword stays part of its value.
        ActivityController<KKEmojiSetupActivity> app = gallery("from_gif_push=true,gif_keyword=emoji sticker");
        KKEmojiSetupActivity activity = app.get();
        showsPage(activity, "s0", 24);
        // newIntent delivers the second push to the same running activity instead of a new launch.
        app.newIntent(new Intent().putExtra("from_gif_push", true).putExtra("gif_keyword", "happy cat"));
        AppHost.settle(activity);
        showsPage(activity, "h0", 24);
    }
}
