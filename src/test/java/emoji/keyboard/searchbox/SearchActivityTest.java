/*
 * Tests the search screen with its data sources supplied by the host. These are SQLite-backed
 * content providers for sms, contacts and media, an HTTP server on port 7080 serving from a
 * temporary folder, and Robolectric's records of started activities and toasts. Each test starts
 * SearchActivity with a new-task intent, with or without a query extra. It then polls the main
 * looper until results load and checks both the shown rows and the intent a tap or a search action
 * sends. Servers are stopped in finally blocks, so the port is free for the next test.
 */
package emoji.keyboard.searchbox;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;
import com.yahoo.mobile.client.share.search.ui.activity.SearchBrowserActivity;

import emoji.keyboard.emoticonkeyboard.R;
import emoji.keyboard.searchbox.api.SuggestionCursor;
import emoji.keyboard.emoticonkeyboard.KeyboardHost;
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
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/** The search box as the keyboard and the clipboard panel start it. */
@RunWith(RobolectricTestRunner.class)
public class SearchActivityTest {

    /**
     * A fresh folder for each test; its root is the directory handed to StandInServer.serve.
     */
    @Rule
    public TemporaryFolder data = new TemporaryFolder();

    /** A system provider on this host: one SQLite table of the rows a test inserts; a filter path matches "data1". */
    public static final class TableProvider extends ContentProvider {
        /**
         * An in-memory database for each provider instance, so the sms, contacts and media rows
         * are kept apart.
         */
        private final SQLiteDatabase db = SQLiteDatabase.create(null);

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            // A path containing /filter/ is a lookup by its last segment, so .../filter/555
            // returns the rows whose data1 is 555. Any other uri runs the caller's selection,
            // arguments and sort unchanged.
            if (uri.getPath().contains("/filter/")) {
                return db.query("t", null, "data1 = ?", new String[] {uri.getLastPathSegment()}, null, null, null);
            }
            return db.query("t", null, selection, args, null, null, sort);
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            // The first insert creates table t with the inserted keys as untyped columns; later
            // calls leave it as it is. Later inserts into the same provider must therefore add no
            // new keys. The first sms insert, for example, fixes thread_id, person, type, date,
            // address and body.
            db.execSQL("CREATE TABLE IF NOT EXISTS t (" + String.join(",", values.keySet()) + ")");
            db.insert("t", null, values);
            // Returns the uri it was given, not a uri for the new row.
            return uri;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    /**
     * Arguments alternate column and value, and a null value is stored as SQL NULL. An odd count
     * throws on the missing last value.
     */
    private static void insert(String uri, String... columnsAndValues) {
        ContentValues values = new ContentValues();
        for (int i = 0; i < columnsAndValues.length; i += 2) {
            values.put(columnsAndValues[i], columnsAndValues[i + 1]);
        }
        RuntimeEnvironment.getApplication().getContentResolver().insert(Uri.parse(uri), values);
    }

    private static ActivityController<SearchActivity> start(String query) {
        // NEW_TASK is set, as a start from outside an activity needs.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SearchActivity.class)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // A null query leaves the extra out entirely, as the trending tests need.
        if (query != null) {
            intent.putExtra("query", query);
        }
        return Robolectric.buildActivity(SearchActivity.class, intent).setup();
    }

    /**
     * getNextStartedActivity removes the intent it returns, so each call reads the next start. The
     * intent must open the browser screen, and its source_url extra is the page that screen loads.
     */
    private static String nextBrowserUrl() {
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(SearchBrowserActivity.class.getName(), intent.getComponent().getClassName());
        return intent.getStringExtra("source_url");
    }

    @Test
    public void clipboardQueryShowsMatchingSmsSongsAndContactsOpensOneAndSearchesWeb() throws Exception {
        // Each authority gets its own TableProvider, so the three tables are separate.
        Robolectric.setupContentProvider(TableProvider.class, "sms");
        Robolectric.setupContentProvider(TableProvider.class, "com.android.contacts");
        Robolectric.setupContentProvider(TableProvider.class, "media");
        // Two messages from 555 share thread 1, and only the first body holds "noon". Ann matches
        // only through her number, Noon Bakery through its name, and of the songs only "Noon
        // Blues". As the expected rows show, case does not matter.
        insert("content://sms", "thread_id", "1", "person", null, "type", "1", "date", "1", "address", "555", "body", "Meet at noon");
        insert("content://sms", "thread_id", "1", "person", null, "type", "1", "date", "2", "address", "555", "body", "See you");
        insert("content://com.android.contacts/contacts", "_id", "1", "display_name", "Ann", "data1", "555", "photo_uri", null);
        insert("content://com.android.contacts/contacts", "_id", "2", "display_name", "Noon Bakery", "data1", "777", "photo_uri", null);
        insert("content://media/external/audio/media", "_id", "3", "title", "Noon Blues", "artist", "Trio");
        insert("content://media/external/audio/media", "_id", "4", "title", "Rain", "artist", "Trio");

        SearchActivity activity = start("noon").get();
        final ListView results = (ListView) activity.findViewById(R.id.search_results);
        // The rows appear only after loading, so the count is polled for up to ten seconds until
        // all three are present.
        assertTrue(KeyboardHost.waitFor(() -> results.getCount() == 3));
        List<String> rows = new ArrayList<String>();
        for (int i = 0; i < 3; i++) {
            SuggestionCursor row = (SuggestionCursor) results.getItemAtPosition(i);
            rows.add(row.getText1() + ": " + row.getText2());
        }
        // The sms row is titled with the name of the contact whose data1 equals its address, 555,
        // above its body. The contact row has no second line, hence null.
        assertEquals("[Ann: Meet at noon, Noon Blues: Trio, Noon Bakery: null]", rows.toString());

        results.performItemClick(null, 0, 0);
        Intent opened = shadowOf(activity).getNextStartedActivity();
        // Tapping the sms row opens a SENDTO intent to smsto:555, the sender's address.
        assertEquals(Intent.ACTION_SENDTO + " smsto:555", opened.getAction() + " " + opened.getDataString());
        // A song row that no app on the device opens leaves the search screen as it is.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        // With checkActivities on, starting an activity that nothing resolves throws. The click
        // returning and the activity not finishing show that the screen handles that case.
        results.performItemClick(null, 1, 1);
        assertFalse(activity.isFinishing());
        // Turned off again, so later starts are only recorded.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(false);

        ((TextView) activity.findViewById(R.id.search_query)).onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        // The IME search action on the query box puts the typed "noon" into the web search URL as
        // p=noon.
        assertEquals("https://search.yahoo.com/search?p=noon", nextBrowserUrl());
    }

    @Test
    public void trendingKeywordsFromServerShowAndATapSearchesTheKeyword() throws Exception {
        // The reply file's name under the served root joins host, path and query string into one
        // relative path; mkdirs creates the directories above it.
        File keywords = new File(data.getRoot(), "www.trending-service.example/trend/keywords.php?key=YOUR_TRENDING_KEY");
        keywords.getParentFile().mkdirs();
        // The new reply lists one title, Hot, with the keywords cats and dogs.
        Files.write(keywords.toPath(), ("{\"search\":\"2\",\"displaystyle\":\"1\","
                + "\"keylist\":[{\"title\":\"Hot\",\"keywords\":[\"cats\",\"dogs\"]}]}").getBytes("UTF-8"));
        // The list kept from an earlier reply had two titles; the server's new one has only the first.
        android.preference.PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("pref_trending_words_cache", "{\"displaystyle\":\"1\",\"keylist\":[{\"title\":\"Hot\","
                        + "\"keywords\":[\"cats\",\"dogs\"]},{\"title\":\"New\",\"keywords\":[\"fish\"]}]}").commit();
        // Port 7080 must be free, so this server is stopped in the finally block.
        HttpServer server = StandInServer.serve(data.getRoot(), 7080);
        try {
            SearchActivity activity = start(null).get();
            final GridView grid = (GridView) activity.findViewById(R.id.trending_search_grid);
            // Polled for up to ten seconds until the grid holds two keywords, after which the
            // trending block must be visible.
            assertTrue(KeyboardHost.waitFor(() -> grid.getCount() == 2));
            assertEquals(View.VISIBLE, activity.findViewById(R.id.search_trending).getVisibility());
            TextView query = (TextView) activity.findViewById(R.id.search_query);
            // The first keyword also serves as the query box's hint.
            assertEquals(grid.getItemAtPosition(0), query.getHint().toString());

            String keyword = (String) grid.getItemAtPosition(1);
            // Tapping cell 1 puts its keyword into the query box and opens the browser on a search
            // for it. This search uses a different search URL than the IME action in the first
            // test.
            grid.performItemClick(null, 1, 1);
            assertEquals(keyword, query.getText().toString());
            assertEquals("https://www.google.com/search?q=" + keyword, nextBrowserUrl());
        } finally {
            server.stop(0);
        }
    }

    @Test
    public void trendingServerErrorIsToldWithItsText() throws Exception {
        // Nothing is written under the folder, so the keyword request gets no reply file, and the
        // screen must show its error toast.
        HttpServer server = StandInServer.serve(data.getRoot(), 7080);
        try {
            start(null);
            // The toast appears only after the request fails, so it is polled for.
            assertTrue(KeyboardHost.waitFor(() -> ShadowToast.getTextOfLatestToast() != null));
            assertEquals("Trending searches could not be loaded", ShadowToast.getTextOfLatestToast());
        } finally {
            server.stop(0);
        }
    }

    @Test
    public void voiceDialogRecreatedWithTheScreenClosesWithoutItsListener() {
        // RECORD_AUDIO is granted up front, so the voice button can go on to open its dialog.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        ActivityController<SearchActivity> controller = start("noon");
        controller.get().findViewById(R.id.search_voice).performClick();
        ShadowLooper.idleMainLooper();
        // recreate destroys and rebuilds the activity while the dialog is open. With no asserts,
        // the test passes when the recreation and the full shutdown after it throw nothing.
        controller.recreate();
        controller.pause().stop().destroy();
    }
}
