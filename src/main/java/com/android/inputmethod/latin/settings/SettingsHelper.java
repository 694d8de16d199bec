/*
 * Gives fixed folder paths under external storage, computed once when the class loads, and static
 * readers that fall back to defaults when a preference is missing.
 */
package com.android.inputmethod.latin.settings;

import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.Environment;

import java.io.File;

/**
 * Reads the keyboard's settings from the default preferences, and names the app's folders on
 * external storage.
 */
public final class SettingsHelper {
    /**
     * Subfolders are built by appending File.separator and a name; nothing here creates the
     * folders.
     */
    public static final String appDirPath = Environment.getExternalStorageDirectory().toString()
            + File.separator + "EmojiKeyboard";
    public static final String cacheDirPath = appDirPath + File.separator + "cache";
    /** Ends with a separator: callers append a file name to it. */
    public static final String wallpaperDir = appDirPath + File.separator + "wallpaper" + File.separator;

    private static final String PREF_SOUND_ON = "sound_on";
    private static final String PREF_VIBRATE_ON = "vibrate_on";
    private static final String PREF_KEYPRESS_SOUND_VOLUME = "pref_keypress_sound_volume";
    private static final String PREF_VIBRATION_DURATION = "pref_vibration_duration_settings";
    private static final String PREF_SLIDE_HINT_SHOWN = "pref_themes_slide_hint_shown";

    private SettingsHelper() {
    }

    public static boolean isKeypressSoundEnabled(SharedPreferences prefs, Resources res) {
        // A missing key means on, so sound and vibration start enabled.
        return prefs.getBoolean(PREF_SOUND_ON, true);
    }

    public static boolean readVibrationEnabled(SharedPreferences prefs, Resources res) {
        return prefs.getBoolean(PREF_VIBRATE_ON, true);
    }

    /** Below 0: the system's default volume. */
    public static float readDefaultKeypressSoundVolume(Resources res) {
        // Used as the fallback of the preference read below, so an unset volume reads as the
        // system default.
        return -1.0f;
    }

    public static float readKeypressSoundVolume(SharedPreferences prefs, Resources res) {
        return prefs.getFloat(PREF_KEYPRESS_SOUND_VOLUME, readDefaultKeypressSoundVolume(res));
    }

    /** Below 0: the system's default vibration. */
    public static int readDefaultKeypressVibrationDuration(Resources res) {
        return -1;
    }

    public static int readKeypressVibrationDuration(SharedPreferences prefs, Resources res) {
        // A stored duration wins; without one the -1 default stands for the system's vibration.
        return prefs.getInt(PREF_VIBRATION_DURATION, readDefaultKeypressVibrationDuration(res));
    }

    public static boolean shouldShowSlideHint(SharedPreferences prefs) {
        // Returns true until markSlideHintShown has stored the flag.
        return !prefs.getBoolean(PREF_SLIDE_HINT_SHOWN, false);
    }

    public static void markSlideHintShown(SharedPreferences prefs) {
        // apply updates the in-memory preferences at once and writes to disk in the background, so
        // a following shouldShowSlideHint already returns false.
        prefs.edit().putBoolean(PREF_SLIDE_HINT_SHOWN, true).apply();
    }
}
