package com.yahoo.mobile.client.share.search.util;

import android.content.Context;
import android.graphics.Typeface;

/**
 * Stand-in for the Yahoo Search SDK's typeface helper (the SDK is not served by any registry).
 * The SDK's icon font is not to be had, so icons are drawn as words in the default typeface.
 */
public final class TypefaceUtils {

    private TypefaceUtils() {
    }

    public static Typeface getIconTypeface(Context context) {
        return Typeface.DEFAULT;
    }
}
