/*
 * Caches Typeface objects in a process-wide static table keyed by package name plus font path. A
 * font is loaded from a file when no package is given, or from another app's assets otherwise.
 */
package com.android.inputmethod.latin.kkuirearch.extras;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Typeface;

import java.util.Hashtable;

public final class TypefaceCache {
    private static Hashtable<String, Typeface> typefaceCache = new Hashtable<String, Typeface>();

    public static Typeface loadTypeface(Context context, String packageName, String fullFontPath) {
        // For example, "com.a" plus "fonts/x.ttf" gives the key "com.afonts/x.ttf". A null package
        // adds the text "null" in front of the path.
        String key = packageName + fullFontPath;
        Typeface typeface = typefaceCache.get(key);
        if (typeface == null) {
            try {
                if (packageName == null || packageName.equalsIgnoreCase("")) {
                    typeface = Typeface.createFromFile(fullFontPath);
                } else {
                    Context pkg = context.createPackageContext(packageName, Context.CONTEXT_IGNORE_SECURITY);
                    AssetManager am = pkg.getAssets();
                    typeface = Typeface.createFromAsset(am, fullFontPath);
                }
            } catch (Exception e) {
                e.printStackTrace();
                // Failed loads are not cached, so a later call tries again.
                return null;
            }
            typefaceCache.put(key, typeface);
        }
        return typeface;
    }
}
