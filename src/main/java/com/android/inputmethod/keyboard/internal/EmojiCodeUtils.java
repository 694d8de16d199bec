/*
 * Turns emoji entries into the code point, text and image id they stand for. Every public method
 * runs parse first and so throws on malformed hex, except toLookupKey, which catches that and
 * returns the entry unchanged.
 */
package com.android.inputmethod.keyboard.internal;

/**
 * Emoji entries of the emoji arrays are hex code points, several joined by '_' (for example "1f600" or
 * "1f1fa_1f1f8"); the same form names an emoji's image. Anything else is plain text, for which the
 * parsing methods throw NumberFormatException.
 */
public final class EmojiCodeUtils {
    /** The code that asks for a multi-code-point emoji to be sent as text. */
    public static final int CODE_OUTPUT_TEXT = -4;

    private EmojiCodeUtils() {
    }

    private static int[] parse(String emoji) {
        // split drops trailing empty parts, so "1f600_" parses as one code point, while
        // "1f600__1f60" has an empty middle part that parseInt rejects.
        String[] parts = emoji.split("_");
        int[] codePoints = new int[parts.length];
        for (int i = 0; i < parts.length; i++) {
            codePoints[i] = Integer.parseInt(parts[i], 16);
            // parseInt also accepts "110000" or "-1", which are outside the code point range; this
            // check keeps new String(int[], ...) below from throwing IllegalArgumentException.
            if (!Character.isValidCodePoint(codePoints[i])) {
                throw new NumberFormatException(emoji);
            }
        }
        return codePoints;
    }

    /** The code point of a single-code-point emoji, CODE_OUTPUT_TEXT for a longer one. */
    public static int getCode(String emoji) {
        int[] codePoints = parse(emoji);
        // "1f1fa_1f1f8" yields two code points, so -4 comes back and the caller sends
        // getOutputText instead.
        return codePoints.length == 1 ? codePoints[0] : CODE_OUTPUT_TEXT;
    }

    public static String getLabel(String emoji) {
        int[] codePoints = parse(emoji);
        return new String(codePoints, 0, codePoints.length);
    }

    public static String getOutputText(String emoji) {
        return getLabel(emoji);
    }

    public static String getEmojiId(String emoji) {
        parse(emoji);
        // Lower-casing makes "1F600" and "1f600" name the same image; leading zeros are kept as
        // written.
        return emoji.toLowerCase();
    }

    /** The text an entry types, so that text kept elsewhere can be mapped back to its entry. */
    public static String toLookupKey(String emoji) {
        try {
            return getOutputText(emoji);
        } catch (NumberFormatException e) {
            return emoji;
        }
    }
}
