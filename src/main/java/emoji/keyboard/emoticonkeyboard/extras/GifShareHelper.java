/*
 * Every public method only picks a MIME type and a target, then hands off to send(). send() turns
 * the file into a FileProvider content URI, grants the receiver read access, and either aims the
 * intent at one package or wraps it in a system chooser.
 */
package emoji.keyboard.emoticonkeyboard.extras;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.content.FileProvider;

import java.io.File;

/**
 * Sends a sticker, GIF or MP4 file to another app (the editor's app, or one the user picks),
 * through a content URI of the app's FileProvider.
 */
public final class GifShareHelper {
    private GifShareHelper() {
    }

    /** A sticker: a PNG, or a GIF when its name says so. */
    public static void share(Context context, File file, String packageName) {
        // Only a lowercase ".gif" ending counts, so a name such as "a.GIF" is sent as image/png.
        send(context, file, file.getName().endsWith(".gif") ? "image/gif" : "image/png", packageName);
    }

    public static void shareGif(Context context, File file, String packageName) {
        send(context, file, "image/gif", packageName);
    }

    /** Lets the user pick the app. */
    public static void shareGif(Context context, File file) {
        send(context, file, "image/gif", null);
    }

    public static void shareMp4(Context context, File file, String packageName) {
        send(context, file, "video/mp4", packageName);
    }

    private static void send(Context context, File file, String mimeType, String packageName) {
        // The authority is this app's package plus ".fileprovider". getUriForFile throws
        // IllegalArgumentException when the file lies outside the paths that provider is
        // configured to serve.
        Uri uri = FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", file);
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType(mimeType);
        intent.putExtra(Intent.EXTRA_STREAM, uri);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        if (packageName != null) {
            intent.setPackage(packageName);
        } else {
            intent = Intent.createChooser(intent, null);
        }
        // NEW_TASK is added to whichever intent is started, so a context that is not an activity,
        // and so has no task of its own, can still start it.
        context.startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }
}
