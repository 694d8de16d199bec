/*
 * Robolectric tests drive the main setup activity's Themes page against JSON files that each test
 * writes into a temporary folder and serves over HTTP on port 7080 through StandInServer. A test
 * writes its responses with serve, starts the server, launches the activity, then reaches tab
 * pages through page or tab, which click the indicator, settle the activity and poll until a list
 * has rows. Every server is stopped in a finally block so the fixed port is free for the next
 * test. Installed theme apps are faked through the shadow package manager, and stored choices are
 * read back from default shared preferences.
 */
package com.android.inputmethod.latin.kkuirearch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.res.Resources;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.sun.net.httpserver.HttpServer;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPackageManager;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.TimeUnit;

import emoji.keyboard.emoticonkeyboard.AppHost;
import emoji.keyboard.emoticonkeyboard.KeyboardHost;
import emoji.keyboard.emoticonkeyboard.R;
import emoji.keyboard.emoticonkeyboard.kbd.ThemeManagerNew;
import emoji.keyboard.standin.StandInServer;

/** The Themes page (drawer id 0, the home page) on theme lists served by the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class ThemesPageTest {
    /**
     * The folder is fresh for each test, so files served in one test never reach another.
     */
    @Rule
    public TemporaryFolder data = new TemporaryFolder();

    /**
     * Writes body as UTF-8 under a directory named for the feed host; the path argument, query
     * string included, becomes the file name, so "themes.php?type=featured" and
     * "themes.php?type=popular" are separate files. Writing the same path again replaces the body,
     * which failedListsLoadAgain uses to change a response mid-test.
     */
    private void serve(String path, String body) throws Exception {
        File file = new File(data.getRoot(), "www.theme-feed.example/online_themes/" + path);
        // Creates the host directory and any nested ones; an already existing directory is fine,
        // so the result is ignored.
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), body.getBytes("UTF-8"));
    }

    /**
     * Builds a theme-list body with count entries numbered from 1; for example themes("Dark ", 3)
     * yields titles "Dark 1" to "Dark 3", package names com.example.1 to com.example.3, market
     * URLs ending in the same ids, and empty icons. With count 0 the body is {"themes":[]}.
     */
    private static String themes(String name, int count) {
        StringBuilder json = new StringBuilder("{\"themes\":[");
        for (int i = 1; i <= count; i++) {
            // A comma goes before every entry but the first, which keeps the array valid JSON.
            json.append(i > 1 ? "," : "").append("{\"title\":\"").append(name).append(i)
                    .append("\",\"url\":\"market://details?id=com.example.").append(i)
                    .append("\",\"package_name\":\"com.example.").append(i).append("\",\"icon\":\"\"}");
        }
        return json.append("]}").toString();
    }

    /**
     * Registers a package whose application label is label; a null label leaves the label null,
     * which themeAppApplyRequestLandsOnTheLocalTab relies on.
     */
    private static void installTheme(String packageName, String label) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        info.applicationInfo.nonLocalizedLabel = label;
        Shadows.shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
    }

    /**
     * Settling after the start makes the first page's views exist before a test looks them up.
     */
    private static KKEmojiSetupActivity launch(Intent intent) throws Exception {
        KKEmojiSetupActivity activity = AppHost.<KKEmojiSetupActivity>start(intent).get();
        AppHost.settle(activity);
        return activity;
    }

    /** Taps the Themes page's tab and returns that tab's page once it has its list. */
    private static View tab(KKEmojiSetupActivity activity, int index, final int listId) throws Exception {
        // Fails the test through shown's assertion if the list never gets a row.
        return shown(activity, page(activity, index), listId);
    }

    /** Taps the Themes page's tab and returns that tab's page. */
    private static View page(KKEmojiSetupActivity activity, int index) throws Exception {
        // The indicator's first child holds one view per tab in page order, so index picks both
        // the tab to click and the page to return.
        ViewGroup tabs = (ViewGroup) ((ViewGroup) activity.findViewById(R.id.indicator_tab)).getChildAt(0);
        tabs.getChildAt(index).performClick();
        AppHost.settle(activity);
        // Pager pages are found by the tag FragmentPagerAdapter gives them, "android:switcher:"
        // plus the pager id and the position; a page the pager has not created yet gives null
        // here.
        Fragment page = activity.getSupportFragmentManager().findFragmentById(R.id.main_contents)
                .getChildFragmentManager().findFragmentByTag("android:switcher:" + R.id.viewpager + ":" + index);
        return page.getView();
    }

    private static View shown(android.app.Activity activity, View page, int listId) throws Exception {
        // The list is looked up once and read inside the lambda, which is why it is final.
        final ListView list = (ListView) page.findViewById(listId);
        // Rows come from a network fetch, so the check is polled rather than read once; an empty
        // adapter counts as not loaded.
        assertTrue(waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0));
        AppHost.settle(activity);
        return page;
    }

    /** Waits for the condition while the clock runs, so that frames pass and the views' messages are handled. */
    private static boolean waitFor(java.util.function.BooleanSupplier done) throws InterruptedException {
        // At most 200 rounds; each advances the main looper's clock by 16 ms, one frame, and
        // sleeps 50 ms of real time so background fetches can finish, about ten seconds in all.
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            ShadowLooper.idleMainLooper(16, TimeUnit.MILLISECONDS);
            Thread.sleep(50);
        }
        // The condition is checked one last time, so a state reached in the final round still
        // counts.
        return done.getAsBoolean();
    }

    private static void scrollToEnd(android.app.Activity activity, ListView list) {
        // Selecting the last adapter row scrolls the list there; settling lets it lay out rows and
        // react to reaching its end.
        list.setSelection(list.getAdapter().getCount() - 1);
        AppHost.settle(activity);
    }

    /** A4: the categories tab lists the server's categories; a tap opens one with its themes. */
    @Test
    public void categoryOpensWithItsThemes() throws Exception {
        // Only the Dark category's themes are served; position 1 in the category list is Dark, the
        // second entry here.
        serve("categories.php", "{\"category\":[{\"name\":\"Cute\",\"des\":\"Cute themes\",\"icon\":\"\"},"
                + "{\"name\":\"Dark\",\"des\":\"Dark themes\",\"icon\":\"\"}]}");
        serve("themes.php?category=Dark", themes("Dark ", 3));
        // Every test binds the same port; the finally block frees it.
        HttpServer server = StandInServer.serve(data.getRoot(), 7080);
        try {
            KKEmojiSetupActivity activity = launch(AppHost.launchIntent());
            View page = tab(activity, 0, R.id.category_list);
            ListView categories = (ListView) page.findViewById(R.id.category_list);
            // The click is expected to start a detail activity, so its intent is taken from the
            // shadow and checked for Dark's description.
            categories.performItemClick(categories.getChildAt(1), 1, 1);
            Intent category = Shadows.shadowOf(activity).getNextStartedActivity();
            assertEquals("Dark themes", category.getStringExtra("category_des"));

            // The detail screen is built by hand from the captured intent, since Robolectric
            // records started activities without launching them.
            CategoryDetailActivity detail = Robolectric.buildActivity(CategoryDetailActivity.class, category).setup().get();
            AppHost.layout(detail);
            shown(detail, detail.getWindow().getDecorView(), R.id.themes_new);
            // The detail page must show the category name, its description and all three served
            // titles.
            assertTrue(AppHost.visibleTexts(detail.getWindow().getDecorView()).containsAll(
                    java.util.Arrays.asList("Dark", "Dark themes", "Dark 1", "Dark 2", "Dark 3")));
        } finally {
            server.stop(0);
        }
    }

    /** A4: featured pages its 32 themes to the last one; popular shows its own list. */
    @Test
    public void featuredAndPopularPageToTheLastTheme() throws Exception {
        // 32 featured themes are served, but the first load is expected to show only part of them.
        serve("themes.php?type=featured", themes("Featured ", 32));
        serve("themes.php?type=popular", themes("Popular ", 3));
        HttpServer server = StandInServer.serve(data.getRoot(), 7080);
        try {
            KKEmojiSetupActivity activity = launch(AppHost.launchIntent());
            ListView featured = (ListView) tab(activity, 2, R.id.themes_new).findViewById(R.id.themes_new);
            // Eight theme rows plus one more row are expected after the first load.
            assertEquals(8 + 1, featured.getAdapter().getCount());
            // The test relies on two scrolls to the end bringing the 32nd title into view.
            scrollToEnd(activity, featured);
            scrollToEnd(activity, featured);
            assertTrue(AppHost.visibleTexts(featured).contains("Featured 32"));

            // Popular uses the same list id on its own page, so it is looked up from that page's
            // view.
            View popular = tab(activity, 3, R.id.themes_new);
            assertTrue(AppHost.visibleTexts(popular).containsAll(java.util.Arrays.asList("Popular 1", "Popular 3")));
        } finally {
            server.stop(0);
        }
    }

    /** A list that failed, or came back unreadable, offers a retry, and its page loads again once rebuilt. */
    @Test
    public void failedListsLoadAgain() throws Exception {
        // The popular body stops after "themes": so it cannot be parsed, and categories.php is not
        // served at all; both pages should then show loading_fail.
        serve("themes.php?type=popular", "{\"themes\":");
        HttpServer server = StandInServer.serve(data.getRoot(), 7080);
        try {
            KKEmojiSetupActivity activity = launch(AppHost.launchIntent());
            final View categories = page(activity, 0);
            assertTrue(waitFor(() -> categories.findViewById(R.id.loading_fail).getVisibility() == View.VISIBLE));
            final View popular = page(activity, 3);
            assertTrue(waitFor(() -> popular.findViewById(R.id.loading_fail).getVisibility() == View.VISIBLE));

            // Both responses are now valid; tapping the retry view refetches popular, and the
            // categories page is expected to load when its tab is shown again.
            serve("categories.php", "{\"category\":[{\"name\":\"Cute\",\"des\":\"Cute themes\",\"icon\":\"\"}]}");
            serve("themes.php?type=popular", themes("Popular ", 3));
            popular.findViewById(R.id.loading_fail).performClick();
            shown(activity, popular, R.id.themes_new);
            assertTrue(AppHost.visibleTexts(tab(activity, 0, R.id.category_list)).contains("Cute themes"));
        } finally {
            server.stop(0);
        }
    }

    /** A4: a tapped online theme opens its details, whose button opens its market page. */
    @Test
    public void themeDetailsOpenTheMarketPage() throws Exception {
        serve("themes.php?type=featured", themes("Featured ", 2));
        HttpServer server = StandInServer.serve(data.getRoot(), 7080);
        try {
            KKEmojiSetupActivity activity = launch(AppHost.launchIntent());
            // The first right_item_theme_content found on the page is expected to belong to
            // Featured 2, whose market URL ends in com.example.2.
            tab(activity, 2, R.id.themes_new).findViewById(R.id.right_item_theme_content).performClick();
            Intent details = Shadows.shadowOf(activity).getNextStartedActivity();
            ThemeDetailsActivity detailsActivity = Robolectric.buildActivity(ThemeDetailsActivity.class, details).setup().get();
            assertTrue(AppHost.visibleTexts(detailsActivity.getWindow().getDecorView()).contains("Featured 2"));
            // The download button is expected to start an activity whose data is the theme's
            // served url field unchanged.
            detailsActivity.findViewById(R.id.theme_download).performClick();
            assertEquals("market://details?id=com.example.2",
                    Shadows.shadowOf(detailsActivity).getNextStartedActivity().getDataString());
        } finally {
            server.stop(0);
        }
    }

    /** The featured and popular pages each check their own hash of the server's hash info. */
    @Test
    public void eachListRefetchesOnlyOnItsOwnNewHash() throws Exception {
        // Cached lists and hashes play an earlier visit: featured f1 with two "Old featured"
        // themes, popular p1 with two "Old popular" themes.
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
        preferences.edit().putString("pref_online_theme_info_cache", themes("Old featured ", 2))
                .putString("pref_online_theme_top_info_cache", themes("Old popular ", 2))
                .putString("online_themes_featured_hash_code", "f1").putString("online_themes_popular_hash_code", "p1").commit();
        // The hash info changes only featured, f1 to f2, while popular stays p1, so only featured
        // should be fetched again.
        serve("themes.php?hash=true", "{\"online_themes_featured_hash_code\":\"f2\",\"online_themes_popular_hash_code\":\"p1\"}");
        serve("themes.php?type=featured", themes("Featured ", 2));
        serve("themes.php?type=popular", themes("Popular ", 2));
        HttpServer server = StandInServer.serve(data.getRoot(), 7080);
        try {
            KKEmojiSetupActivity activity = launch(AppHost.launchIntent());
            // Popular is shown first; after featured shows its new list, popular must still show
            // its cached themes and the new featured hash must be stored.
            View popular = tab(activity, 3, R.id.themes_new);
            final View featured = tab(activity, 2, R.id.themes_new);
            // tab only waits for rows, which may be the cached ones, so the fresh title is polled
            // for.
            assertTrue(waitFor(() -> AppHost.visibleTexts(featured).contains("Featured 1")));
            AppHost.settle(activity);
            assertTrue(AppHost.visibleTexts(popular).contains("Old popular 1"));
            assertEquals("f2", preferences.getString("online_themes_featured_hash_code", ""));
        } finally {
            server.stop(0);
        }
    }

    /** A4: the local tab lists the installed theme apps; a tap applies one, checks it and the keyboard draws its background. */
    @Test
    public void localThemeIsAppliedAndChecked() throws Exception {
        // Two installed theme packages; position 1 in the local list is expected to be Red.
        installTheme("com.emojifamily.emoji.keyboard.theme.blue", "Blue");
        installTheme("com.emojifamily.emoji.keyboard.theme.red", "Red");
        KKEmojiSetupActivity activity = launch(AppHost.launchIntent());
        ListView local = (ListView) tab(activity, 1, R.id.local_theme_list).findViewById(R.id.local_theme_list);
        local.performItemClick(local.getChildAt(1), 1, 1);
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(activity);
        // Applying stores the theme id and the label as its name, and checks the tapped row.
        assertEquals("17", preferences.getString("keyboard_theme_id", ""));
        assertEquals("Red", preferences.getString("keyboard_theme_name", ""));
        assertEquals(1, local.getCheckedItemPosition());

        // The applied theme's keyboard_background is drawn behind the keyboard's panels.
        Resources app = activity.getResources();
        // Resources for the theme package are registered after applying: they resolve
        // keyboard_background as a drawable to one of the app's own drawables and every other name
        // to 0, so the background's created-from id shows which resource was drawn.
        ShadowPackageManager.resources.put("com.emojifamily.emoji.keyboard.theme.red",
                new Resources(app.getAssets(), app.getDisplayMetrics(), app.getConfiguration()) {
                    @Override
                    public int getIdentifier(String name, String type, String defPackage) {
                        return "keyboard_background".equals(name) && "drawable".equals(type) ? R.drawable.emoji_1f199 : 0;
                    }
                });
        // The keyboard is built only after both the stored theme and its resources exist.
        KeyboardHost keyboard = new KeyboardHost("");
        assertEquals(R.drawable.emoji_1f199, Shadows.shadowOf(keyboard.inputView.getBackground()).getCreatedFromResId());
    }

    /** ThemeManagerNew: a theme app's apply request stores the theme and opens the local tab with it checked. */
    @Test
    public void themeAppApplyRequestLandsOnTheLocalTab() throws Exception {
        // The extra carries the package name of the theme to apply.
        String extra = "emoji.keyboard.emoticonkeyboard.ApplyTheme";
        // The package has no label, yet the stored name is expected to be "red".
        installTheme("com.emojifamily.emoji.keyboard.theme.red", null);
        ThemeManagerNew apply = Robolectric.buildActivity(ThemeManagerNew.class,
                new Intent().putExtra(extra, "com.emojifamily.emoji.keyboard.theme.red")).setup().get();
        // The apply activity finishes itself and starts the main screen, whose intent is launched
        // next.
        assertTrue(apply.isFinishing());
        assertEquals("red", PreferenceManager.getDefaultSharedPreferences(apply).getString("keyboard_theme_name", ""));
        KKEmojiSetupActivity activity = launch(Shadows.shadowOf(apply).getNextStartedActivity());
        // The started intent opens pager position 1, the local tab; with one installed theme the
        // checked row is 0.
        assertEquals(1, ((ViewPager) activity.findViewById(R.id.viewpager)).getCurrentItem());
        ListView local = (ListView) tab(activity, 1, R.id.local_theme_list).findViewById(R.id.local_theme_list);
        assertEquals(0, local.getCheckedItemPosition());

        // A request for a package that is not installed still finishes the activity.
        assertTrue(Robolectric.buildActivity(ThemeManagerNew.class,
                new Intent().putExtra(extra, "com.example.other")).setup().get().isFinishing());
    }
}
