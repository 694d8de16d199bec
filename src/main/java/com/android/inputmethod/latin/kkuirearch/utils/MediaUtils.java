/*
 * Static helpers for the keyboard's media features. Bitmaps decode in two passes, first size only,
 * then pixels at the sample size from calculateSampleSize. gifMappings, keyed by a video name, and
 * mp4Mappings, keyed by a gif name, both lead to a file; they are static, filled by
 * loadMapsFromPrefs and written back as JSON to the default preferences on every put. The package,
 * resource and EXIF lookups return a fallback value instead of throwing, beside small colour,
 * clamp, hex and rotation helpers.
 */
package com.android.inputmethod.latin.kkuirearch.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import com.android.inputmethod.latin.utils.KeyboardDimens;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import emoji.keyboard.emoticonkeyboard.R;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.HashMap;

public final class MediaUtils {
    /**
     * Null until loadMapsFromPrefs runs, so the put and get methods below need that call first.
     */
    public static HashMap<String, String> gifMappings;
    public static HashMap<String, String> mp4Mappings;
    public static final byte[] cipherTag = { 65, 69, 83 };

    /**
     * Needs outWidth and outHeight from a bounds-only decode. Rounds actual over requested size on
     * each side and takes the smaller ratio: a 100x60 image with a 36x36 request gives round(1.67)
     * = 2 and round(2.78) = 3, so 2. Images within the request keep 1; a very thin image can give
     * 0, which BitmapFactory treats like 1.
     */
    public static int calculateSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        // Raw height and width of image
        final int height = options.outHeight;
        final int width = options.outWidth;
        int inSampleSize = 1;

        if (height > reqHeight || width > reqWidth) {

            final int halfHeight = Math.round((float) height / (float) reqHeight);
            final int halfWidth = Math.round((float) width / (float) reqWidth);

            // Choose the smaller ratio as inSampleSize value.
            inSampleSize = halfHeight < halfWidth ? halfHeight : halfWidth;
        }

        return inSampleSize;
    }

    /**
     * Same two passes as decodeSampledFile, but from a resource id: bounds first, then pixels at
     * the computed sample size in RGB_565.
     */
    public static Bitmap decodeSampledResource(Resources res, int resId, int reqWidth, int reqHeight) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeResource(res, resId, options);
        options.inSampleSize = calculateSampleSize(options, reqWidth, reqHeight);
        options.inJustDecodeBounds = false;
        options.inPreferredConfig = Bitmap.Config.RGB_565;
        return BitmapFactory.decodeResource(res, resId, options);
    }

    public static Bitmap decodeSampledFile(String pathName, int reqWidth, int reqHeight) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(pathName, options);
        // Calculate inSampleSize
        options.inSampleSize = calculateSampleSize(options, reqWidth, reqHeight);

        // Decode bitmap with inSampleSize set
        options.inJustDecodeBounds = false;
        options.inPreferredConfig = Bitmap.Config.RGB_565;
        // BitmapFactory returns null when the file is missing or cannot be decoded.
        return BitmapFactory.decodeFile(pathName, options);
    }

    /**
     * 將byte[] 轉為十六進制字符串
     * @param bytes byte[]
     * @return 轉換後的結果
     */
    private static String toHexString(byte[] bytes) {
        StringBuffer md5str = new StringBuffer(2 * bytes.length);
        int digital;
        String hex_val;
        if (bytes != null) {
            for (int i = 0; i < bytes.length; i++) {
                digital = bytes[i];
                // Negative bytes move into 0 to 255 and one-digit results get a leading zero, so
                // -1 gives "ff" and 10 gives "0a", two characters per byte.
                if (digital < 0) {
                    digital += 256;
                }
                hex_val = Integer.toHexString(digital);
                if (hex_val.length() % 2 == 1) {//確保每組為雙數
                    hex_val = '0' + hex_val;
                }
                md5str.append(hex_val);
            }
        }

        return md5str.toString();
    }

    /**
     * Returns the 16 chars of {@code s} from index 3 up to index 19.
     */
    public static String sliceKey(Context context, String s){
        context.getResources();
        // s must be at least 19 characters, or substring throws StringIndexOutOfBoundsException.
        return s.substring(3, 19);
    }

    /**
     * 獲取圖片PNG數據的十六進制字符串
     * @param context context
     * @return 表情基本圖PNG數據的十六進制字符串，資源名稱「emoji_1f199」
     */
    public static String hashEmojiBitmap(Context context) {
        Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.emoji_1f199);
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        // The hex comes from re-encoding the decoded bitmap, so it follows the platform PNG
        // encoder, not the resource file's bytes; quality 100 has no effect on PNG.
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, byteArrayOutputStream);
        return toHexString(byteArrayOutputStream.toByteArray());
    }

    /**
     * Returns [keyboard width, keyboard height plus suggestion strip height].
     */
    public static int[] getStripDimensions(Context context) {
        final int[] returnDimensions = new int[2];
        final Resources res = context.getResources();

        final int keyboardWidth = KeyboardDimens.getKeyboardWidth(res);
        returnDimensions[0] = keyboardWidth;
        final int primaryKeyboardHeight = KeyboardDimens.getKeyboardHeight(res);
        final int stripHeight = res.getDimensionPixelSize(
                R.dimen.suggestions_strip_height);
        returnDimensions[1] = stripHeight + primaryKeyboardHeight;
        return returnDimensions;
    }

    public static void loadMapsFromPrefs(Context context) {
        // Both maps are replaced, not merged; an empty or absent preference leaves that map empty.
        gifMappings = new HashMap<>();
        mp4Mappings = new HashMap<>();
        final String gifMap = PreferenceManager.getDefaultSharedPreferences(context).getString("prefs_gif_map_data", "");
        if (!TextUtils.isEmpty(gifMap)) {
            // The anonymous TypeToken subclass keeps HashMap<String, String> available to Gson at
            // runtime.
            final HashMap<String, String> gifHashMap =
                    new Gson().fromJson(gifMap, new TypeToken<HashMap<String, String>>() {
                    }.getType());
            gifMappings.putAll(gifHashMap);
        }

        final String mp4Map = PreferenceManager.getDefaultSharedPreferences(context).getString("prefs_mp4_map_data", "");
        if (!TextUtils.isEmpty(mp4Map)) {
            final HashMap<String, String> mp4HashMap =
                    new Gson().fromJson(mp4Map, new TypeToken<HashMap<String, String>>() {
                    }.getType());
            mp4Mappings.putAll(mp4HashMap);
        }
    }

    public static synchronized void putGifMapping(Context context, String video, String file) {
        // Each put rewrites the whole map as JSON and apply() saves it in the background;
        // synchronized stops concurrent puts and gets from interleaving on the map.
        gifMappings.put(video, file);
        final String gifMap = new Gson().toJson(gifMappings);
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString("prefs_gif_map_data", gifMap).apply();
    }

    public static synchronized String getGifMapping(String video) {
        return gifMappings.get(video);
    }

    public static synchronized void putMp4Mapping(Context context, String gif, String file) {
        mp4Mappings.put(gif, file);
        final String mp4Map = new Gson().toJson(mp4Mappings);
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString("prefs_mp4_map_data", mp4Map).apply();
    }

    public static synchronized String getMp4Mapping(String gif) {
        return mp4Mappings.get(gif);
    }

    public static long getFirstInstallTime(Context context, String packageName) {

        PackageManager packageManager = context.getPackageManager();
        // Stays 0 when the package is not installed or the lookup fails.
        long firstinstall_time = 0;
        try {
            PackageInfo packinfo = packageManager.getPackageInfo(packageName, 0);
            firstinstall_time = packinfo.firstInstallTime;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return firstinstall_time;
    }

    public static String getOwnPackageName(Context context) {
        // Falls back to an empty string on failure.
        String pkgName = "";
        PackageManager packageManager = context.getPackageManager();
        try {
            pkgName = packageManager.getPackageInfo(context.getPackageName(), 0).packageName;
        } catch (Exception ignored) {
            ignored.printStackTrace();
        }

        return pkgName;
    }

    public static int getResourceId(Context context, String name, String defType, String defPackage) {
        // Stays -1 only if getIdentifier throws; a name that is not found gives 0 from
        // getIdentifier.
        int resultId = -1;
        try {
            resultId = context.getResources().getIdentifier(name, defType, defPackage);
        } catch (Exception ignored) {
            ignored.printStackTrace();
        }

        return resultId;
    }


    public static String getAppLabel(Context context, String pkgName) {
        ApplicationInfo applicationInfo = null;
        PackageManager packageManager = null;
        try {
            packageManager = context.getPackageManager();
            applicationInfo = packageManager.getApplicationInfo(pkgName, 0);
        } catch (final PackageManager.NameNotFoundException ignored) {
        }

        // Empty string when pkgName is not installed.
        return (applicationInfo != null) ? (String) packageManager.getApplicationLabel(applicationInfo) : "";
    }

    public static int withAlpha(final int color) {
        // Keeps the RGB of color and sets alpha to 100 of 255, e.g. 0xFFFF0000 becomes 0x64FF0000.
        return Color.argb(100, Color.red(color), Color.green(color), Color.blue(color));
    }

    public static int clampNonNegative(final int value, final int max) {
        // Clamps into 0 to max: (15, 10) gives 10, (-3, 10) gives 0, and a negative max gives 0.
        return Math.max(Math.min(value, max), 0);
    }

    public static int getExifRotation(final String imagePath) {
        int result = 0;
        try {
            final ExifInterface exif = new ExifInterface(imagePath);
            final int exifOrientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION,
                    ExifInterface.ORIENTATION_NORMAL);

            // Only the three plain rotations map to degrees; normal, flipped or transposed
            // orientations and unreadable files give 0.
            switch (exifOrientation) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    result = 90;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    result = 180;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    result = 270;
                    break;
            }
        } catch (final IOException e) {
            e.printStackTrace();
        }
        return result;
    }

    public static Bitmap rotateBitmap(int rotateDegree, Bitmap bitmap) {
        final Matrix matrix = new Matrix();
        matrix.postRotate(rotateDegree);
        // Returns a new filtered bitmap; for 90 or 270 degrees its width and height are swapped.
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }
}
