/*
 * Splits text into Unicode code points, one int per character, surrogate pairs included.
 */
package com.android.inputmethod.latin.utils;

public final class StringUtils {
    private StringUtils() {
    }

    public static int[] toCodePointArray(String text) {
        return text.codePoints().toArray();
    }
}
