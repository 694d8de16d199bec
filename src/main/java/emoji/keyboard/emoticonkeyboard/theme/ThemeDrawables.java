/*
 * Resolves backgrounds by name through ThemeUtils.getThemeDrawable and reads the current theme
 * package from preferences on every call. A change of theme or wallpaper therefore shows at the
 * next call, with no cache to clear here. Results can be null when no package is stored or the
 * name is missing.
 */
package emoji.keyboard.emoticonkeyboard.theme;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.preference.PreferenceManager;

import com.android.inputmethod.latin.kkuirearch.fragments.WallpaperSettingFragment;

/**
 * Backgrounds of the applied theme (see ThemeUtils): each call gives a new drawable, since views
 * must not share one. The keyboard background is the user's wallpaper when one is set (an image
 * file, or the built-in prefix and a drawable name of this app), else the theme's.
 */
public final class ThemeDrawables {
    private ThemeDrawables() {
    }

    public static Drawable getKeyBackground(Context context) {
        return ThemeUtils.getThemeDrawable(context, currentThemePackage(context), "btn_keyboard_key");
    }

    public static Drawable getThemedBackground(Context context) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        String wallpaper = prefs.getString("pref_key_keyboard_portrait_bg", "");
        // The custom wallpaper is used only when the switch is on and a path is stored. Otherwise,
        // or when the file cannot be decoded, the theme's keyboard_background is returned.
        if (prefs.getBoolean("pref_key_use_custom_wallpaper", false) && wallpaper.length() > 0) {
            if (wallpaper.startsWith(WallpaperSettingFragment.BUILD_IN_WALLPAPER_URL_PREFIX)) {
                // A built-in wallpaper is looked up by the name after the prefix in this app's own
                // resources. That result is returned even when null, with no fallback to the
                // theme.
                return ThemeUtils.getThemeDrawable(context, context.getPackageName(),
                        wallpaper.substring(WallpaperSettingFragment.BUILD_IN_WALLPAPER_URL_PREFIX.length()));
            }
            Drawable image = BitmapDrawable.createFromPath(wallpaper);
            if (image != null) {
                return image;
            }
        }
        return ThemeUtils.getThemeDrawable(context, currentThemePackage(context), "keyboard_background");
    }

    private static String currentThemePackage(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getString(ThemeUtils.PREF_KEYBOARD_THEME_PKG, "");
    }
}
