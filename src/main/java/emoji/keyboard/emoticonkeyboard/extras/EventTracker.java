/*
 * Static helpers that send analytics events and keep version state in the default shared
 * preferences. Every event goes to MobclickAgent. logEvent, trackScreen and trackStickerSent also
 * go to the Google Analytics app tracker when the Application is a GoogleAnalyticsApp. Version
 * checks compare stored version codes with the running package's: init records the install
 * version, runStartupChecks records the version last run, and the new-feature reset is stored per
 * version. isFirstLaunch must be read before runStartupChecks, which ends it.
 */
package emoji.keyboard.emoticonkeyboard.extras;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.preference.PreferenceManager;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.miriria.umeng.GoogleAnalyticsApp;
import com.umeng.analytics.MobclickAgent;

/**
 * The app's analytics wrapper: each event and screen goes to Umeng (MobclickAgent) and to the
 * Google Analytics app tracker. It also keeps the app's version history (first launch, new user,
 * upgrade), which decides the "new" badges.
 */
public final class EventTracker {
    private static final String PREF_INSTALL_VERSION = "pref_install_version_code";
    private static final String PREF_LAST_VERSION = "pref_last_version_code";
    private static final String PREF_NEW_FEATURE_RESET_VERSION = "pref_new_feature_reset_version_code";
    private static final String PREF_KEYBOARD_ENABLED_TRACKED = "pref_keyboard_enabled_tracked";
    private static final String PREF_EMOJIONE_UPGRADE_TRACKED = "pref_emojione_upgrade_tracked";

    private EventTracker() {
    }

    /** Records the version this user installed, on the first launch. */
    public static void init(Context context) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        if (!prefs.contains(PREF_INSTALL_VERSION)) {
            // Written only when absent, so later upgrades keep the first installed version.
            prefs.edit().putInt(PREF_INSTALL_VERSION, getPackageVersionCode(context, context.getPackageName())).apply();
        }
    }

    /** True until runStartupChecks has run once. */
    public static boolean isFirstLaunch(Context context) {
        return !PreferenceManager.getDefaultSharedPreferences(context).contains(PREF_LAST_VERSION);
    }

    /** Stores the running version and reports an upgrade from an older one. */
    public static void runStartupChecks(Context context) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        int version = getPackageVersionCode(context, context.getPackageName());
        // A missing value defaults to the current version, so the very first run logs no upgrade.
        int lastVersion = prefs.getInt(PREF_LAST_VERSION, version);
        prefs.edit().putInt(PREF_LAST_VERSION, version).apply();
        // Only a rise logs: last run 10 and now 12 logs App_Upgrade, while an equal or lower code
        // logs nothing.
        if (lastVersion < version) {
            MobclickAgent.onEvent(context, "App_Upgrade");
        }
    }

    /** A user who installed the running version, as opposed to one who upgraded to it. */
    public static boolean isNewUser(Context context) {
        int version = getPackageVersionCode(context, context.getPackageName());
        // With no recorded install version the user counts as new; installed at 10 and running 12
        // gives false.
        return PreferenceManager.getDefaultSharedPreferences(context).getInt(PREF_INSTALL_VERSION, version) == version;
    }

    /** New users meet every feature at once, so they get no per-feature "new" badges. */
    public static boolean showsExtraNewFeatures(Context context) {
        return isNewUser(context);
    }

    /** The "new" badges are reset once for each version. */
    public static boolean needsNewFeatureReset(Context context) {
        // The -1 default makes a reset due until onNewFeatureResetDone stores the running version,
        // and due again once the version code changes.
        return PreferenceManager.getDefaultSharedPreferences(context).getInt(PREF_NEW_FEATURE_RESET_VERSION, -1)
                != getPackageVersionCode(context, context.getPackageName());
    }

    public static void onNewFeatureResetDone(Context context) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putInt(PREF_NEW_FEATURE_RESET_VERSION,
                getPackageVersionCode(context, context.getPackageName())).apply();
    }

    /** Logs the keyboard's first enabling, once. */
    public static void onKeyboardEnabled(Context context) {
        logOnce(context, PREF_KEYBOARD_ENABLED_TRACKED, "Keyboard_Enabled");
    }

    /** Logs, once, a user who has the plain Emojione style and not the colour one. */
    public static void handleEmojioneUpgrade(Context context) {
        // Checking the styles is left to the caller; this only keeps the event to once.
        logOnce(context, PREF_EMOJIONE_UPGRADE_TRACKED, "Emojione_Upgrade_Available");
    }

    /** Logs a use of the keyboard preview, from the keyboard or from a settings screen. */
    public static void track(Context context, boolean fromKeyboard) {
        // Sent to MobclickAgent only.
        MobclickAgent.onEvent(context, fromKeyboard ? "Preview_Keyboard" : "Preview_Settings");
    }

    public static void logEvent(Application application, String eventId) {
        MobclickAgent.onEvent(application, eventId);
        Tracker tracker = getTracker(application);
        if (tracker != null) {
            // The Google Analytics hit reuses the event id as its action, in one shared category.
            tracker.send(new HitBuilders.EventBuilder().setCategory("Event").setAction(eventId).build());
        }
    }

    public static void trackScreen(Application application, String screenName) {
        // The screen name also goes to MobclickAgent, as an event id.
        MobclickAgent.onEvent(application, screenName);
        Tracker tracker = getTracker(application);
        if (tracker != null) {
            // Set on the tracker so the screen view hit carries it; it stays set for later hits
            // from the same tracker.
            tracker.setScreenName(screenName);
            tracker.send(new HitBuilders.ScreenViewBuilder().build());
        }
    }

    public static void trackStickerSent(Application application, String sticker) {
        MobclickAgent.onEvent(application, "Sticker_Sent");
        Tracker tracker = getTracker(application);
        if (tracker != null) {
            // Only the Google Analytics hit says which sticker was sent; MobclickAgent gets the
            // fixed event id.
            tracker.send(new HitBuilders.EventBuilder().setCategory("Sticker").setAction("Sticker_Sent")
                    .setLabel(sticker).build());
        }
    }

    /** The version code of an installed package, 0 when it is not installed. */
    public static int getPackageVersionCode(Context context, String packageName) {
        try {
            // Flags 0 asks only for the basic package info, which includes versionCode.
            return context.getPackageManager().getPackageInfo(packageName, 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            return 0;
        }
    }

    private static Tracker getTracker(Application application) {
        // Any other Application type gives null, and callers then send to MobclickAgent alone.
        return application instanceof GoogleAnalyticsApp
                ? ((GoogleAnalyticsApp) application).getTracker(GoogleAnalyticsApp.TrackerId.APP_TRACKER) : null;
    }

    private static void logOnce(Context context, String prefKey, String eventId) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        if (!prefs.getBoolean(prefKey, false)) {
            // The flag is saved before the event is sent. apply updates the in-memory preferences
            // at once and writes to disk in the background, so the once-only check holds straight
            // away within this process.
            prefs.edit().putBoolean(prefKey, true).apply();
            MobclickAgent.onEvent(context, eventId);
        }
    }
}
