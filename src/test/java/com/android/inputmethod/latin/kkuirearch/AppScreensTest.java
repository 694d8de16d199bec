/*
 * Walks through the app's screens that the keyboard and notifications lead to, mostly by tapping
 * the keyboard's top menu and following the intents it starts into AppHost. Screens that load data
 * read it from files under a temporary folder served by StandInServer. The HTTPS case swaps the
 * http client's default TLS factory for the test and restores it afterwards. Results are checked
 * through recorded intents, shared preferences and views. The helpers open the top menu on a page,
 * build promotion JSON, and poll with 16 ms frames until a condition holds, since loaded data
 * reaches the views only as the clock advances.
 */
package com.android.inputmethod.latin.kkuirearch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;

import com.miriria.promotion.utils.PromotionUtils;
import com.miriria.promotion.entity.PromotionAppInfo;
import com.miriria.umeng.UpdateNotifier;

import emoji.keyboard.emoticonkeyboard.AppHost;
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
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.nio.file.Files;

/** The app's remaining screens: free apps, app promotion, tips, quick responses, top bar and top row settings. */
@RunWith(RobolectricTestRunner.class)
public class AppScreensTest {
    @Rule
    public TemporaryFolder data = new TemporaryFolder();

    /**
     * The application's default preferences, shared with the keyboard and the screens; these tests
     * read them for results.
     */
    private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());

    private static Intent nextStarted() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /** Opens the keyboard's top menu on the given page. */
    private static View topMenu(KeyboardHost host, int page) {
        // The click shows a popup; its content is then taken from the latest popup, and layout
        // runs before the pager is switched.
        host.inputView.findViewById(R.id.top_menu_btn).performClick();
        View menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        host.layout();
        ((ViewPager) menu.findViewById(R.id.viewpager)).setCurrentItem(page);
        ShadowLooper.idleMainLooper();
        return menu;
    }

    /**
     * Builds a promotion list with the given highlights, one app and one game. The tests check
     * later which screen tab receives each part.
     */
    private static String promotions(String highlights) {
        return "{\"promotions\":{\"highlights\":[" + highlights + "],"
                + "\"apps\":[{\"title\":\"An app\",\"package_name\":\"a.app\",\"url\":\"http://apps.example/a\",\"icon\":\"a.png\"}],"
                + "\"games\":[{\"title\":\"A game\",\"package_name\":\"a.game\",\"url\":\"http://apps.example/g\",\"icon\":\"g.png\"}]}}";
    }

    /**
     * Both placeholders take the same number, so highlight 2 has package h.2 and a URL ending in
     * /2.
     */
    private static final String HIGHLIGHT = "{\"title\":\"H\",\"package_name\":\"h.%s\",\"url\":\"http://apps.example/%s\",\"icon\":\"h.png\"}";

    /** Lets frames and the stand-in server's replies run until the condition holds. */
    private static boolean framesUntil(java.util.function.BooleanSupplier done) throws InterruptedException {
        // Frames run as the clock moves, lifting the layout's barrier before the replies' messages.
        return KeyboardHost.waitFor(() -> {
            // Each poll moves the clock 16 ms before checking.
            ShadowLooper.idleMainLooper(16, java.util.concurrent.TimeUnit.MILLISECONDS);
            return done.getAsBoolean();
        });
    }

    @Test
    public void freeAppsOpenFromTheTopMenuWithBannerAppsAndGames() throws Exception {
        File list = new File(data.getRoot(), "promotions.example/app_promotions/promotions.php");
        list.getParentFile().mkdirs();
        Files.write(list.toPath(), promotions(String.format(HIGHLIGHT, 1, 1) + "," + String.format(HIGHLIGHT, 2, 2)).getBytes("UTF-8"));
        File trust = new File(data.getRoot(), "trust.p12");
        // The server writes the certificate it uses into trust.p12. That store is loaded below so
        // the client accepts only that certificate.
        com.sun.net.httpserver.HttpsServer server = StandInServer.serveHttps(data.getRoot(), 443, trust);
        java.security.KeyStore trusted = java.security.KeyStore.getInstance("PKCS12");
        try (java.io.InputStream in = new java.io.FileInputStream(trust)) {
            trusted.load(in, StandInServer.STORE_PASSWORD.toCharArray());
        }
        javax.net.ssl.TrustManagerFactory trustManagers = javax.net.ssl.TrustManagerFactory.getInstance("PKIX");
        trustManagers.init(trusted);
        javax.net.ssl.SSLContext tls = javax.net.ssl.SSLContext.getInstance("TLS");
        tls.init(null, trustManagers.getTrustManagers(), null);
        // The http client's TLS sockets come from the platform's default factory, made when the
        // application started: it is pointed at the stand-in's certificate for this test.
        Object sockets = org.apache.http.conn.ssl.SSLSocketFactory.getSocketFactory();
        java.lang.reflect.Field platformSockets = sockets.getClass().getDeclaredField("socketfactory");
        platformSockets.setAccessible(true);
        Object before = platformSockets.get(sockets);
        // The previous factory is kept in before and restored in finally. The default factory is
        // shared by everything in the process, so leaving the swap in place would affect later
        // tests.
        platformSockets.set(sockets, tls.getSocketFactory());
        try {
            KeyboardHost host = new KeyboardHost("");
            GridView items = (GridView) topMenu(host, 0).findViewById(R.id.top_menu_grid_view);
            // Item 6 of the top menu grid opens the free apps screen; the view comes from the
            // adapter, so it need not be laid out.
            items.getAdapter().getView(6, null, items).findViewById(R.id.top_menu_icon).performClick();
            ActivityController<Activity> screen = AppHost.start(nextStarted());
            ViewPager banner = (ViewPager) screen.get().findViewById(R.id.view_pager_scroll);
            // Two highlights were served, so the banner holds two pages once the list has loaded.
            assertTrue(framesUntil(() -> banner.getAdapter().getCount() == 2));
            View second = null;
            // The pager's child order need not follow page order, so the page is found by the
            // package in its tag.
            for (int i = 0; i < banner.getChildCount(); i++) {
                if (((PromotionAppInfo) banner.getChildAt(i).getTag()).package_name.equals("h.2")) second = banner.getChildAt(i);
            }
            second.performClick();
            // Tapping a banner page opens that highlight's URL, here the one with path /2.
            assertEquals("http://apps.example/2", nextStarted().getDataString());
            FragmentStatePagerAdapter tabs = (FragmentStatePagerAdapter) ((ViewPager) screen.get().findViewById(R.id.view_pager_tab)).getAdapter();
            // Tab 0 receives the apps list and tab 1 the games list as serialized arguments.
            assertTrue(tabs.getItem(0).getArguments().getSerializable("data").toString().contains("An app"));
            assertTrue(tabs.getItem(1).getArguments().getSerializable("data").toString().contains("A game"));

            // A new hash on the server makes the refresh fetch the list again.
            Files.write(new File(list.getPath() + "?hash=true").toPath(), "h2".getBytes("UTF-8"));
            Files.write(list.toPath(), promotions(String.format(HIGHLIGHT, 3, 3)).getBytes("UTF-8"));
            shadowOf(screen.get()).clickMenuItem(R.id.action_refresh);
            // The new list holds one highlight, so one banner page confirms the refetch. The new
            // hash is then stored under pref_promop_apps_hash_code.
            assertTrue(framesUntil(() -> banner.getAdapter().getCount() == 1));
            assertEquals("h2", prefs.getString("pref_promop_apps_hash_code", ""));
            // The banner's page is removed as itself once the list no longer holds it.
            banner.getAdapter().destroyItem(banner, 1, second);
            // destroyItem is given the old page view for position 1, and that view is detached
            // from the pager.
            assertEquals(null, second.getParent());
        } finally {
            platformSockets.set(sockets, before);
            server.stop(0);
        }
    }

    @Test
    public void savedAppPromotionWithoutToggleIsShownOnItsScreen() throws Exception {
        KeyboardHost host = new KeyboardHost("");
        // A saved entry with toggle set to "on" turns the promotion flag on.
        PromotionUtils.savePromotionInfo(host.ime, "{\"toggle\":\"on\",\"apppkg\":\"a.b\"}");
        assertTrue(prefs.getBoolean("pref_app_promotion_turn_on", false));
        PromotionUtils.savePromotionInfo(host.ime, "{\"apppkg\":\"c.d\",\"imageurls\":[\"http://x/p.png\"]}");
        // A later entry with no toggle field turns the flag off; it does not keep the earlier
        // value.
        assertFalse(prefs.getBoolean("pref_app_promotion_turn_on", true));

        // Passing false and getting true means the promotion screen was started; its intent is the
        // next one recorded.
        assertTrue(PromotionUtils.showPromotionIfEligible(host.ime, false));
        Activity promotion = AppHost.start(nextStarted()).get();
        promotion.findViewById(R.id.iv_app_prom_ad).performClick();
        // The ad opens the market page for the package named by apppkg, here c.d.
        assertEquals("market://details?id=c.d", nextStarted().getDataString());
    }

    @Test
    public void pushedTipShowsAndTryItOpensItsPage() throws Exception {
        File tip = new File(data.getRoot(), "tips.example/tips/tips.php");
        tip.getParentFile().mkdirs();
        Files.write(tip.toPath(), "{\"title\":\"Quick replies\",\"description\":\"Type a whole reply\",\"image\":\"http://x/t.png\"}".getBytes("UTF-8"));
        HttpServer server = StandInServer.serve(data.getRoot(), 7080);
        try {
            // This intent stands for a pushed tip; the screen fetches its content from the served
            // tips file.
            Intent push = new Intent(RuntimeEnvironment.getApplication(), TipsActivity.class).putExtra("sub_tip", 4).putExtra("body", "{}");
            final Activity tips = AppHost.start(push).get();
            // The title comes from the served JSON, so it appears only after the reply is handled.
            assertTrue(framesUntil(() -> "Quick replies".contentEquals(((android.widget.TextView) tips.findViewById(R.id.tips_title)).getText())));
            tips.findViewById(R.id.btn_try_it).performClick();
            // Try it starts an activity marked with the quick response tip extra.
            assertTrue(nextStarted().getBooleanExtra("tips_quick_response", false));
        } finally {
            server.stop(0);
        }
    }

    @Test
    public void quickResponsesEditedInSettingsAreTypedByTheKeyboard() throws Exception {
        KeyboardHost host = new KeyboardHost("");
        View menu = topMenu(host, 1);
        ListView responses = (ListView) menu.findViewById(R.id.response_list);
        // The last entry of the response list opens the quick response settings instead of typing.
        responses.getAdapter().getView(responses.getAdapter().getCount() - 1, null, responses).performClick();
        // The popup is closed before the settings screen starts, so it does not stay open over it.
        host.ime.toDismissTopMenuPopup();
        Activity settings = AppHost.start(nextStarted()).get();
        settings.findViewById(R.id.fab).performClick();
        ShadowLooper.idleMainLooper();
        ViewGroup dialog = (ViewGroup) ShadowDialog.getLatestDialog().getWindow().getDecorView();
        ((EditText) findEditText(dialog)).setText("On my way");
        // The OK button is found by its text, so the match follows the dialog_ok string resource.
        findButton(dialog, settings.getString(R.string.dialog_ok)).performClick();

        shadowOf(settings).clickMenuItem(R.id.menu_delete);
        Activity delete = AppHost.start(nextStarted()).get();
        ListView list = (ListView) delete.findViewById(R.id.response_list);
        // After the add, the list reads "On my way" followed by the defaults, so position 1 is
        // defaults[0]. Deleting it leaves defaults[1] second.
        list.performItemClick(null, 1, 1);
        delete.findViewById(R.id.delete_btn).performClick();

        String[] defaults = settings.getResources().getStringArray(R.array.default_quick_response);
        // The stored list is a JSON array of strings.
        String[] saved = new com.google.gson.Gson().fromJson(prefs.getString("pref_quick_response_list", ""), String[].class);
        assertEquals("On my way", saved[0]);
        assertEquals(defaults[1], saved[1]);
    }

    /**
     * Searches depth first and returns the first EditText met, or null when the tree holds none.
     */
    private static View findEditText(ViewGroup group) {
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            View found = child instanceof EditText ? child : child instanceof ViewGroup ? findEditText((ViewGroup) child) : null;
            if (found != null) return found;
        }
        return null;
    }

    /**
     * The given view is checked before its children, and the text must match exactly. A view that
     * is not a group ends the loop at once.
     */
    private static Button findButton(View view, String text) {
        if (view instanceof Button && text.contentEquals(((Button) view).getText())) return (Button) view;
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            Button found = findButton(((ViewGroup) view).getChildAt(i), text);
            if (found != null) return found;
        }
        return null;
    }

    @Test
    public void topBarGuideOpensFreeSettingsWhoseSwitchTheKeyboardFollows() throws Exception {
        KeyboardHost host = new KeyboardHost("");
        // The try button on page 0 of the top menu opens the free top bar settings screen.
        topMenu(host, 0).findViewById(R.id.try_btn).performClick();
        Intent settings = nextStarted();
        assertEquals(TopBarSettingsFreeActivity.class.getName(), settings.getComponent().getClassName());
        Activity free = AppHost.start(settings).get();
        ListView list = (ListView) free.findViewById(android.R.id.list);
        // Item 1 of the list turns on the setting that hides the whole top bar.
        list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);
        assertTrue(prefs.getBoolean("top_bar_hide_all", false));
        free.findViewById(R.id.prem_btn).performClick();
        assertEquals(PremiumActivity.class.getName(), nextStarted().getComponent().getClassName());

        KeyboardHost again = new KeyboardHost("");
        // A keyboard started after the change reads the setting, so its GIF shortcut is not shown.
        assertFalse(again.inputView.findViewById(R.id.gif).isShown());
    }

    @Test
    public void topRowEmojisEditedFromTheLayoutPage() throws Exception {
        // The launch extra makes the main screen open on the top row part of the layout page, so
        // custom_top_emoji can be tapped after settling.
        Activity main = AppHost.start(AppHost.withExtras(AppHost.launchIntent(), "tips_top_row_emoji=true")).get();
        AppHost.settle(main);
        main.findViewById(R.id.custom_top_emoji).performClick();
        Activity topRow = AppHost.start(nextStarted()).get();
        GridView all = (GridView) topRow.findViewById(R.id.all_emoji_gridview);
        all.getChildAt(3).findViewById(R.id.click_view).performClick();
        ShadowLooper.idleMainLooper();
        // The tapped emoji, grid item 3, becomes the first entry of the stored JSON array.
        assertTrue(prefs.getString("prefs_top_row_emojis", "").startsWith("[\"" + all.getAdapter().getItem(3) + "\""));
    }

    @Test
    public void updateNotificationOpensTheMarketPage() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // Notification id 1 is the one this call posts.
        UpdateNotifier.showUpdateNotification(app, "google_play", null);
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        android.app.Notification update = shadowOf(manager).getNotification(1);
        // The notification's channel must exist in the manager, or it would not be shown.
        assertTrue(manager.getNotificationChannel(update.getChannelId()) != null);
        Intent[] intents = shadowOf(update.contentIntent).getSavedIntents();
        // The content intent may carry several intents; the last is the one that opens the market
        // page for the app's own package.
        assertEquals("market://details?id=" + app.getPackageName(), intents[intents.length - 1].getDataString());
    }
}
