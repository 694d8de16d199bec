/*
 * Every lookup here goes through getPackageResources. It returns this app's own resources directly
 * and keeps the Resources of one other package at a time in a static, synchronized cache; asking
 * for a different package replaces that entry. Colours and drawables are found by name with
 * getIdentifier, so a theme needs only resources with matching names. initialize() empties the
 * cache, and the next lookup asks the package manager again.
 */
package emoji.keyboard.emoticonkeyboard.theme;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.preference.PreferenceManager;
import android.text.TextUtils;

/**
 * Keyboard themes. A theme is another installed app (package name under THEME_PACKAGE_PREFIX)
 * whose resources hold the keyboard's colours and drawables by name. It is applied by writing
 * keyboard_theme_id (THEME_ID_PACKAGE), keyboard_theme_pkg and keyboard_theme_name. With no theme
 * applied, the default, the views take their colours and backgrounds from their styleables.
 * Resources of other apps (themes, emoji styles, art and sticker packs) are read here by name.
 */
public final class ThemeUtils {
    public static final String THEME_PACKAGE_PREFIX = "com.emojifamily.emoji.keyboard.theme.";
    public static final String THEME_ID_PACKAGE = "17";
    public static final String PREF_KEYBOARD_THEME_ID = "keyboard_theme_id";
    public static final String PREF_KEYBOARD_THEME_PKG = "keyboard_theme_pkg";
    public static final String PREF_KEYBOARD_THEME_NAME = "keyboard_theme_name";

    /**
     * These two fields form a one-entry cache: they are always set together, and only while the
     * class lock is held.
     */
    private static String cachedPackageName;
    private static Resources cachedResources;

    private ThemeUtils() {
    }

    /** Drops the cached resources of the last theme package, so the next read loads them again. */
    public static synchronized void initialize() {
        cachedPackageName = null;
        cachedResources = null;
    }

    public static boolean isValidThemePackage(String packageName) {
        // The bare prefix is refused; at least one character must follow it.
        return packageName != null && packageName.startsWith(THEME_PACKAGE_PREFIX)
                && packageName.length() > THEME_PACKAGE_PREFIX.length();
    }

    /** True when a theme package is applied and still installed. */
    public static boolean isThemeApplied(Context context) {
        return THEME_ID_PACKAGE.equals(getCurrentThemeId(context))
                && getPackageResources(context, getCurrentThemePackage(context)) != null;
    }

    public static String getCurrentThemeId(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getString(PREF_KEYBOARD_THEME_ID, "");
    }

    private static String getCurrentThemePackage(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getString(PREF_KEYBOARD_THEME_PKG, "");
    }

    /** The named colour of the theme with this id; black when the theme does not hold it. */
    public static int getThemeColor(Context context, String themeId, String colorName) {
        // Any other id, a package that cannot be loaded, or a missing name all end in Color.BLACK,
        // so a caller cannot tell a missing colour from a black one.
        if (THEME_ID_PACKAGE.equals(themeId)) {
            String packageName = getCurrentThemePackage(context);
            Resources resources = getPackageResources(context, packageName);
            if (resources != null) {
                // getIdentifier returns 0 for an unknown name, which is why 0 means "not found"
                // throughout this class.
                int id = resources.getIdentifier(colorName, "color", packageName);
                if (id != 0) {
                    return resources.getColor(id);
                }
            }
        }
        return Color.BLACK;
    }

    /** The named drawable of an installed package, or null. */
    public static Drawable getThemeDrawable(Context context, String packageName, String drawableName) {
        Resources resources = getPackageResources(context, packageName);
        if (resources == null) {
            return null;
        }
        int id = resources.getIdentifier(drawableName, "drawable", packageName);
        // A name missing among drawables is tried again among mipmaps, so images kept in either
        // folder are found.
        if (id == 0) {
            id = resources.getIdentifier(drawableName, "mipmap", packageName);
        }
        return id == 0 ? null : resources.getDrawable(id);
    }

    /** The named string array of an installed package (this app included), or null. */
    public static String[] getPackageStringArray(Context context, String packageName, String arrayName) {
        Resources resources = getPackageResources(context, packageName);
        // A null array name returns null before getIdentifier is ever called.
        if (resources == null || arrayName == null) {
            return null;
        }
        int id = resources.getIdentifier(arrayName, "array", packageName);
        return id == 0 ? null : resources.getStringArray(id);
    }

    /**
     * Synchronized on the class, as initialize() is, so no caller sees one cache field updated
     * without the other.
     */
    static synchronized Resources getPackageResources(Context context, String packageName) {
        if (TextUtils.isEmpty(packageName)) {
            return null;
        }
        // This app's own package skips the cache, so asking for it never evicts a theme's entry.
        if (packageName.equals(context.getPackageName())) {
            return context.getResources();
        }
        // Example: asking for theme A, then B, then A again loads A twice, because only the last
        // other package is kept.
        if (packageName.equals(cachedPackageName)) {
            return cachedResources;
        }
        try {
            // A missing package throws NameNotFoundException before the fields are assigned, so
            // the previously cached package stays cached.
            Resources resources = context.getPackageManager().getResourcesForApplication(packageName);
            cachedPackageName = packageName;
            cachedResources = resources;
            return resources;
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }
}
