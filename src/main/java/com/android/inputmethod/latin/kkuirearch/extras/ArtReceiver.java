/*
 * Keeps stored preferences in step with add-on packages as they are installed, removed or
 * replaced. The package name comes from the broadcast's data, and then each block below runs on
 * its own. Art packages are kept in a JSON map keyed by package name, and a change broadcast
 * follows. Three emoji style packages reset "kbd_emoji_style" when the removed package's style is
 * selected, and record version codes. Sticker packages are kept in a JSON list, and a change
 * broadcast follows. The checks are separate ifs, so a name that matches more than one of them
 * runs each matching block.
 */
package com.android.inputmethod.latin.kkuirearch.extras;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import com.android.inputmethod.latin.kkuirearch.utils.MediaUtils;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.miriria.promotion.entity.StickerInfo;

import emoji.keyboard.emoticonkeyboard.R;
import emoji.keyboard.emoticonkeyboard.extras.EventTracker;
import emoji.keyboard.emoticonkeyboard.utils.StickerPackChecker;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;

public class ArtReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(final Context context, final Intent intent) {
        String action = intent.getAction();
        String data = intent.getDataString();
        // Package broadcasts carry a package URI such as package:com.example.app, so element 1 of
        // the split is the package name.
        String pkg = data.split(":")[1];
        // This is a substring match, not a prefix match, so the marker can appear anywhere in the
        // name.
        if (pkg.contains("com.emojifamily.emoji.keyboard.art.")) {
            SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
            String pref_pkg = sp.getString("pref_art_pacakge_collection", "");
            LinkedHashMap<String, ArtPackageInfo> artPackageCollection;
            if (pref_pkg.isEmpty()) {
                artPackageCollection = new LinkedHashMap<>();
            } else {
                // Deserializing into a LinkedHashMap keeps entries in JSON order, so packages stay
                // in the order they were first added.
                artPackageCollection = new Gson().fromJson(pref_pkg,
                        new TypeToken<LinkedHashMap<String, ArtPackageInfo>>() {
                        }.getType());
            }

            if (action.equals(Intent.ACTION_PACKAGE_REMOVED)) {
                // Removing a package that is not in the map leaves the map unchanged.
                artPackageCollection.remove(pkg);
            } else if (action.equals(Intent.ACTION_PACKAGE_ADDED)) {
                ArtPackageInfo info = new ArtPackageInfo();
                info.packageName = pkg;
                try {
                    // If the package cannot be found, the exception is logged and the label stays
                    // empty, so the fallback below applies.
                    ApplicationInfo applicationInfo = context.getPackageManager().getApplicationInfo(pkg, 0);
                    if (applicationInfo != null) {
                        info.label = context.getPackageManager().getApplicationLabel(applicationInfo).toString();
                    }
                } catch (PackageManager.NameNotFoundException e) {
                    e.printStackTrace();
                }
                // The fallback strips the marker from the name, so
                // "com.emojifamily.emoji.keyboard.art.cats" is labelled "cats".
                if (TextUtils.isEmpty(info.label)) {
                    info.label = pkg.replace("com.emojifamily.emoji.keyboard.art.", "");
                }
                // Adding the same package again replaces its old entry. version stays 0 and
                // previewUrl stays null.
                artPackageCollection.put(pkg, info);
            } else if (action.equals(Intent.ACTION_PACKAGE_REPLACED)) {
                // A replace only refreshes a package that is already stored. An unknown package is
                // not added here.
                ArtPackageInfo artPackageInfo = artPackageCollection.get(pkg);
                if (artPackageInfo != null) {
                    artPackageInfo.packageName = pkg;
                    try {
                        ApplicationInfo applicationInfo = context.getPackageManager().getApplicationInfo(pkg, 0);
                        if (applicationInfo != null) {
                            artPackageInfo.label = context.getPackageManager().getApplicationLabel(applicationInfo).toString();
                        }
                    } catch (PackageManager.NameNotFoundException e) {
                        e.printStackTrace();
                    }
                    if (TextUtils.isEmpty(artPackageInfo.label)) {
                        artPackageInfo.label = pkg.replace("com.emojifamily.emoji.keyboard.art.", "");
                    }
                }
            }

            pref_pkg = artPackageCollection.isEmpty() ? "" : new Gson().toJson(artPackageCollection);
            // commit writes synchronously, so the new collection is saved before the change
            // broadcast below is sent.
            sp.edit().putString("pref_art_pacakge_collection", pref_pkg).commit();

            context.sendBroadcast(new Intent("emoji.keyboard.emoticonkeyboard.KAKA_ART_PACKAGE_CHANGED_INTENT"));
        }

        // When this package is removed, style value 4 is reset to "0". Other style values are left
        // alone.
        if (pkg.contains("com.emojifamily.emoji.keyboard.style.happyemoji")) {
            if (action.equals(Intent.ACTION_PACKAGE_REMOVED)) {
                SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
                // If no style is stored, the default is "2" on KitKat and later and "0" before
                // that. The same default appears in the blocks below.
                int emojiStyle = Integer.parseInt(preferences.getString("kbd_emoji_style", Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT ? "2" : "0"));
                if (emojiStyle == 4) {
                    preferences.edit().putString("kbd_emoji_style", "0").apply();
                }
            }
        }

        if (pkg.contains("com.emojifamily.emoji.keyboard.style.coloremoji")) {
            SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
            // The style is read for every action but is used only in the removal branch.
            int emojiStyle = Integer.parseInt(preferences.getString("kbd_emoji_style", Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT ? "2" : "0"));
            // On removal, the selected style falls back to the platform default only if it was 5,
            // and the stored version code is always dropped.
            if (action.equals(Intent.ACTION_PACKAGE_REMOVED)) {
                if (emojiStyle == 5) {
                    preferences.edit().putString("kbd_emoji_style", Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT ? "2" : "0").apply();
                }
                preferences.edit().remove("kbd_emoji_one_style_version").apply();
            }
            if (action.equals(Intent.ACTION_PACKAGE_REPLACED) || action.equals(Intent.ACTION_PACKAGE_ADDED)) {
                // On add or replace, the version code that EventTracker reports for this package
                // is saved, overwriting any earlier value.
                int pkg_version_code = EventTracker.getPackageVersionCode(context, "com.emojifamily.emoji.keyboard.style.coloremoji");
                preferences.edit().putInt("kbd_emoji_one_style_version", pkg_version_code).apply();
            }
        }

        // Same pattern as the block above, with style value 3 and the twitter version key.
        if (pkg.contains("com.emojifamily.emoji.keyboard.font.twitteremoji")) {
            SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
            int emojiStyle = Integer.parseInt(preferences.getString("kbd_emoji_style", Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT ? "2" : "0"));
            if (action.equals(Intent.ACTION_PACKAGE_REMOVED)) {
                if (emojiStyle == 3) {
                    preferences.edit().putString("kbd_emoji_style", Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT ? "2" : "0").apply();
                }
                preferences.edit().remove("kbd_emoji_twitter_style_version").apply();
            }
            if (action.equals(Intent.ACTION_PACKAGE_REPLACED) || action.equals(Intent.ACTION_PACKAGE_ADDED)) {
                int pkg_version_code = EventTracker.getPackageVersionCode(context, "com.emojifamily.emoji.keyboard.font.twitteremoji");
                preferences.edit().putInt("kbd_emoji_twitter_style_version", pkg_version_code).apply();
            }
        }

        if (StickerPackChecker.isStickerPackage(pkg)) {
            SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
            String stickers = sp.getString("pref_sticker_installed_list", "");
            List<StickerInfo> stickerList;
            if (TextUtils.isEmpty(stickers)) {
                stickerList = new ArrayList<>();
            } else {
                stickerList = new Gson().fromJson(stickers,
                        new TypeToken<List<StickerInfo>>() {
                        }.getType());
            }
            if (action.equals(Intent.ACTION_PACKAGE_ADDED)) {
                StickerInfo stickerInfo = new StickerInfo();
                // The title is whatever MediaUtils returns as the app label for this package.
                stickerInfo.setTitle(MediaUtils.getAppLabel(context, pkg));
                stickerInfo.setPackage_name(pkg);
                stickerInfo.isInstalled = true;
                // contains relies on StickerInfo's equals, so whether a re-added package is
                // skipped depends on how that class compares entries.
                if (!stickerList.contains(stickerInfo)) {
                    stickerList.add(stickerInfo);
                }
            } else if (action.equals(Intent.ACTION_PACKAGE_REMOVED)) {
                // Going through the iterator allows removal during the loop and drops every entry
                // whose package name matches, including duplicates.
                Iterator<StickerInfo> it = stickerList.iterator();
                while (it.hasNext()) {
                    StickerInfo stickerInfo = it.next();
                    if (pkg.equals(stickerInfo.getPackage_name())) {
                        it.remove();
                    }
                }
            }
            stickers = stickerList.isEmpty() ? "" : new Gson().toJson(stickerList);
            // Unlike the art block, this write uses apply, so it is saved asynchronously and the
            // broadcast below may go out first.
            sp.edit().putString("pref_sticker_installed_list", stickers).apply();

            Intent stickerChangedIntent = new Intent("action_sticker_changed");
            // The extra's key is a string resource, so receivers must read it with the same
            // resource.
            stickerChangedIntent.putExtra(context.getString(R.string.sticker_pkg), pkg);
            context.sendBroadcast(stickerChangedIntent);
        }
    }
}
