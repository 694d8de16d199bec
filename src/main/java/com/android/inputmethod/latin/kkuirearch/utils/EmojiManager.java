/*
 * Loads emoji category lists and emoji images for the style chosen in the "kbd_emoji_style"
 * preference, from this app or from a separately installed style package. One shared instance,
 * made by getInstance, fills categoryEmojis and then builds emojiLookup from it, and redoes both
 * when the style preference changes. getDrawable opens a PNG asset, decrypts it with an AES key
 * from native code, decodes it to about 36 dp square and caches the result per style. The
 * preference listener empties those caches, so a style switch loads fresh images.
 */
package com.android.inputmethod.latin.kkuirearch.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.preference.PreferenceManager;

import com.yahoo.mobile.client.share.search.ui.view.Utils;

import emoji.keyboard.emoticonkeyboard.R;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import javax.crypto.Cipher;
import javax.crypto.CipherInputStream;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.SecretKeySpec;

public class EmojiManager implements SharedPreferences.OnSharedPreferenceChangeListener {
    private static EmojiManager instance = null;

    static {
        // Runs once when the class is first used, so the native key method is available before any
        // instance exists.
        System.loadLibrary("emoji-jni");
    }

    /**
     * Built-in arrays that loadCategories uses only when the chosen package gives no category
     * list; their order sets categoryEmojis slots 1 to 5.
     */
    final int[] categoryArrayIds = {R.array.emoji_faces, R.array.emoji_objects,
            R.array.emoji_nature, R.array.emoji_places, R.array.emoji_symbols};
    /**
     * One cache per image source, keyed by the hex string passed to getDrawable; styles 0 and 1
     * share this one since both read emoji/ from this app. A failed load is stored as an
     * EmptyDrawable.
     */
    private HashMap<String, Drawable> drawableCache = new HashMap<String, Drawable>();
    private HashMap<String, Drawable> twitterDrawableCache = new HashMap<String, Drawable>();
    private HashMap<String, Drawable> happyDrawableCache = new HashMap<String, Drawable>();
    private HashMap<String, Drawable> oneDrawableCache = new HashMap<String, Drawable>();
    /**
     * Maps EmojiCodeUtils.toLookupKey of each emoji to the emoji itself; when two emojis give the
     * same key, the one in the later category wins.
     */
    public HashMap<String, String> emojiLookup = new HashMap<String, String>();
    private Context context = null;
    /**
     * Version code of the twitter style package; above 27 that package supplies both the category
     * lists and the images.
     */
    private int twitterStyleVersion = 0;
    private int oneStyleVersion = 0;
    /**
     * After loadCategories, slot 0 holds an empty array, so the category at position k of the
     * package list sits at index k+1.
     */
    private List<String[]> categoryEmojis = new ArrayList<String[]>();

    private EmojiManager(Context app_context) {
        context = app_context;
        // Registered here so later style changes reach onSharedPreferenceChanged.
        PreferenceManager.getDefaultSharedPreferences(context).registerOnSharedPreferenceChangeListener(this);

        // Read before loadCategories, which checks twitterStyleVersion to choose the package.
        twitterStyleVersion = emoji.keyboard.emoticonkeyboard.extras.EventTracker.getPackageVersionCode(context,
                "com.emojifamily.emoji.keyboard.font.twitteremoji");
        oneStyleVersion = emoji.keyboard.emoticonkeyboard.extras.EventTracker.getPackageVersionCode(context,
                "com.emojifamily.emoji.keyboard.style.coloremoji");

        loadCategories();

        // Must come after loadCategories, since the lookup is built from categoryEmojis.
        buildEmojiLookup();
    }

    /**
     * Returns the key text whose String.getBytes() bytes become the AES SecretKeySpec in
     * getDrawable.
     */
    private native String getEmojiCipherKeyFromJNI();

    /**
     * Synchronized so concurrent first calls make only one instance; it keeps the application
     * context, and the context given on later calls is ignored.
     */
    public static synchronized EmojiManager getInstance(Context context) {
        if (instance == null) {
            instance = new EmojiManager(context.getApplicationContext());
        }

        return instance;
    }

    /**
     * Rebuilds emojiLookup from scratch; null category arrays are skipped.
     */
    private void buildEmojiLookup() {
        emojiLookup.clear();
        for (int i = 0; i < categoryEmojis.size(); i++) {
            String[] categoryItems = categoryEmojis.get(i);
            if (categoryItems != null) {
                for (int j = 0; j < categoryItems.length; j++) {
                    String emoji = categoryItems[j];
                    String key = com.android.inputmethod.keyboard.internal.EmojiCodeUtils.toLookupKey(emoji);
                    emojiLookup.put(key, emoji);
                }
            }
        }
    }

    private void loadCategories() {

        final SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
        // Defaults to "2" from KitKat on and "0" below it; a non-numeric stored value makes
        // parseInt throw NumberFormatException.
        final int style = Integer.parseInt(settings.getString("kbd_emoji_style", Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT ? "2" : "0"));
        String pack = context.getPackageName();
        String categoryListName = "emoji_category_name";

        // Case 0 has no break: it picks the six category list, then falls into case 1, which keeps
        // this app's package. Style 2 and unlisted values keep this app's package and the default
        // list name. Twitter uses its package only above version 27.
        switch (style) {
            case 0: // six
                categoryListName = "emoji_category_name_six";
            case 1: // local
                pack = context.getPackageName();
                break;
            case 3: // twitter
                if (twitterStyleVersion > 27) {
                    pack = "com.emojifamily.emoji.keyboard.font.twitteremoji";
                }
                break;
            case 4: // happy
                pack = "com.emojifamily.emoji.keyboard.style.happyemoji";
                break;
            case 5: // one
                pack = "com.emojifamily.emoji.keyboard.style.coloremoji";
                break;
        }

        // Gives the names of the category arrays in pack; each name is then read as a string array
        // from the same package.
        String[] categories = emoji.keyboard.emoticonkeyboard.theme.ThemeUtils.getPackageStringArray(context, pack, categoryListName);

        categoryEmojis.clear();
        // Placeholder ahead of the real categories: five names from the package give six entries,
        // with their emojis at indexes 1 to 5.
        categoryEmojis.add(new String[]{});
        if (categories != null) {
            for (String category : categories) {
                String[] items = emoji.keyboard.emoticonkeyboard.theme.ThemeUtils.getPackageStringArray(context, pack, category);
                categoryEmojis.add(items);
            }
        } else {
            // The package has no category list, so the built-in arrays fill slots 1 onward.
            for (int j = 0; j < categoryArrayIds.length; j++) {
                String[] items = context.getResources().getStringArray(categoryArrayIds[j]);
                categoryEmojis.add(items);
            }
        }
    }

    /**
     * Cached for images that failed to load, so a failure is not retried on every call and can be
     * told apart from an absent cache entry; it draws nothing, and opacity 0 equals
     * PixelFormat.UNKNOWN.
     */
    final class EmptyDrawable extends Drawable {
        @Override
        public final int getOpacity() {
            return 0;
        }

        @Override
        public final void draw(Canvas canvas) {
        }

        @Override
        public final void setAlpha(int alpha) {
        }

        @Override
        public final void setColorFilter(ColorFilter cf) {
        }
    }

    /**
     * Returns a new Drawable for the image named by unicodeHex in the current style, or null for
     * style 2 or an image that could not be loaded; only the first request per style reads and
     * decodes the asset.
     */
    public final Drawable getDrawable(String unicodeHex) {
        int style;
        HashMap<String, Drawable> cache = null;
        String pack = context.getPackageName();
        String dir = "emoji/";
        style = Integer.parseInt(PreferenceManager.getDefaultSharedPreferences(context).getString("kbd_emoji_style", Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT ? "2" : "0"));
        switch (style) {
            case 0: // six
            case 1: // local
                pack = context.getPackageName();
                dir = "emoji/";
                cache = drawableCache;
                break;
            case 3: // twitter
                // Older twitter packages leave the images in this app's tw/ folder; newer ones
                // serve emoji/ from their own package.
                dir = "tw/";
                if (twitterStyleVersion > 27) {
                    pack = "com.emojifamily.emoji.keyboard.font.twitteremoji";
                    dir = "emoji/";
                }
                cache = twitterDrawableCache;
                break;
            case 4: // happy
                pack = "com.emojifamily.emoji.keyboard.style.happyemoji";
                dir = "emoji/";
                cache = happyDrawableCache;
                break;
            case 5: // one
                pack = "com.emojifamily.emoji.keyboard.style.coloremoji";
                dir = "emoji/";
                cache = oneDrawableCache;
                break;
            // Style 2 returns before any cache or asset is touched.
            case 2:
                return null;
        }

        Drawable result = cache.get(unicodeHex);
        if (result == null) {
            Drawable d;
            try {
                // Throws NameNotFoundException when the style package is not installed, which ends
                // in an EmptyDrawable.
                Context packContext = context.createPackageContext(pack, Context.CONTEXT_IGNORE_SECURITY);
                AssetManager assets = packContext.getAssets();
                InputStream istr = null;
                // The path is folder, hex and ".png", e.g. "emoji/1f600.png" for unicodeHex
                // "1f600".
                istr = assets.open(dir + unicodeHex + ".png");

                // The asset bytes are AES ciphertext, decrypted by CipherInputStream as they are
                // read.
                byte[] skey = getEmojiCipherKeyFromJNI().getBytes();
                SecretKeySpec sks = new SecretKeySpec(skey, "AES");
                Cipher cipher = null;
                cipher = Cipher.getInstance("AES");
                cipher.init(Cipher.DECRYPT_MODE, sks);
                CipherInputStream cis = new CipherInputStream(istr, cipher);

                // The whole decrypted image is held in memory because BitmapFactory decodes the
                // byte array twice below.
                byte[] buffer = new byte[4096];
                ByteArrayOutputStream bos = new ByteArrayOutputStream();
                int bytesRead;
                while ((bytesRead = cis.read(buffer)) != -1) {
                    bos.write(buffer, 0, bytesRead);
                }

                byte[] output = bos.toByteArray();

                BitmapFactory.Options options = new BitmapFactory.Options();
                // This pass reads only the size, so the sample size is chosen before any pixels
                // are allocated.
                options.inJustDecodeBounds = true;
                BitmapFactory.decodeByteArray(output, 0, output.length, options);
                // Target is 36 dp square in pixels; e.g. a 144 px image against a 72 px target
                // gives inSampleSize round(144/72) = 2.
                int height = (int) Utils.convertDpToPixel(36, context);
                int width = height;
                options.inSampleSize = MediaUtils.calculateSampleSize(options, width, height);
                options.inJustDecodeBounds = false;
                options.inPreferredConfig = Bitmap.Config.RGB_565;
                Bitmap bitmap = BitmapFactory.decodeByteArray(output, 0, output.length, options);

                d = new BitmapDrawable(bitmap);
                istr.close();
                bos.close();
                cis.close();
            } catch (NoSuchAlgorithmException | NoSuchPaddingException | InvalidKeyException | IOException | PackageManager.NameNotFoundException e) {
                d = new EmptyDrawable();
            }
            cache.put(unicodeHex, d);
            result = d;
        }
        if (result instanceof EmptyDrawable) {
            result = null;
        } else if (result != null) {
            // Each caller gets its own Drawable built from the cached one's constant state, so
            // setting bounds on it leaves the cached instance alone.
            result = result.mutate().getConstantState().newDrawable();
        }
        return result;
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        // A new style means new images and lists: all four caches are dropped, then categories
        // reload before the lookup is rebuilt from them.
        if ("kbd_emoji_style".equals(key)) {
            drawableCache.clear();
            twitterDrawableCache.clear();
            happyDrawableCache.clear();
            oneDrawableCache.clear();
            loadCategories();
            buildEmojiLookup();
        }

        if ("kbd_emoji_twitter_style_version".equals(key)) {
            // Keeps the stored twitter version that loadCategories and getDrawable compare against
            // 27.
            twitterStyleVersion = sharedPreferences.getInt("kbd_emoji_twitter_style_version", 0);
        }

        if ("kbd_emoji_one_style_version".equals(key)) {
            oneStyleVersion = sharedPreferences.getInt("kbd_emoji_one_style_version", 0);
        }
    }
}
