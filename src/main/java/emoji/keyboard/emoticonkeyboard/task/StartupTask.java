/*
 * A Runnable whose only state is its context. Each run creates the directory again if needed and
 * rebuilds the theme list from scratch, so a package that is no longer installed drops out of the
 * stored list at the next run.
 */
package emoji.keyboard.emoticonkeyboard.task;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import com.android.inputmethod.latin.settings.SettingsHelper;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import emoji.keyboard.emoticonkeyboard.theme.ThemeUtils;

/**
 * Work done once per process start, off the main thread: makes the app's folder on external
 * storage (the wallpaper folder is made inside it) and stores the installed theme packages
 * (keyboard_theme_pkgs_installed, comma-separated).
 */
public class StartupTask implements Runnable {
    private final Context context;

    public StartupTask(Context context) {
        this.context = context;
    }

    @Override
    public void run() {
        // mkdirs() also creates missing parent folders. Its false result, which covers both
        // "already present" and "failed", is ignored.
        new File(SettingsHelper.appDirPath).mkdirs();
        List<String> themePackages = new ArrayList<>();
        for (ApplicationInfo info : context.getPackageManager().getInstalledApplications(0)) {
            if (ThemeUtils.isValidThemePackage(info.packageName)) {
                themePackages.add(info.packageName);
            }
        }
        // Example: two theme apps are stored as "pkgA,pkgB". With none, the stored value is empty
        // and replaces any earlier list. apply() writes in the background.
        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putString("keyboard_theme_pkgs_installed", TextUtils.join(",", themePackages)).apply();
    }
}
