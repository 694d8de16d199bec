/*
 * Resolves the asset manager of the pack's package, then lists or reads asset files through it.
 * Every failure, such as an uninstalled package or a missing file, reaches the caller as null.
 */
package com.android.inputmethod.latin.utils;

import android.content.Context;
import android.content.res.AssetManager;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Reads a sticker pack's files from the assets of the app that holds it: this app's own, or another
 * installed app's.
 */
public final class StickerFileLoader {
    private StickerFileLoader() {
    }

    private static AssetManager getAssets(Context context, String packageName) throws Exception {
        // A null package name means this app's own pack.
        if (packageName == null || packageName.equals(context.getPackageName())) {
            return context.getAssets();
        }
        // Throws when the package is not installed; the public methods catch this.
        return context.createPackageContext(packageName, Context.CONTEXT_IGNORE_SECURITY).getAssets();
    }

    /** The file names in the pack's assets folder dir, or null when the pack can't be read. */
    public static String[] listAssets(Context context, String packageName, String dir) {
        try {
            return getAssets(context, packageName).list(dir);
        } catch (Exception e) {
            return null;
        }
    }

    public static String[] listStickerFiles(Context context, String packageName, String dir) {
        // Gives the same result as listAssets.
        return listAssets(context, packageName, dir);
    }

    /** The bytes of dir/name in the pack's assets, or null when it can't be read. */
    public static byte[] readAsset(Context context, String packageName, String dir, String name) {
        // The path is dir and name joined by a slash; try-with-resources closes the stream on
        // success and on failure alike.
        try (InputStream in = getAssets(context, packageName).open(dir + "/" + name)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            // An empty file gives an empty array, not null, so null always means the read failed.
            return out.toByteArray();
        } catch (Exception e) {
            return null;
        }
    }
}
