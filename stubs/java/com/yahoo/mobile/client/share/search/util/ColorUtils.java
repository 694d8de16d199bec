package com.yahoo.mobile.client.share.search.util;

/**
 * Stand-in for the Yahoo Search SDK's colour helpers (the SDK is not served by any registry).
 */
public final class ColorUtils {

    private ColorUtils() {
    }

    /**
     * A primary and a secondary colour that widgets are tinted with.
     */
    public static final class ThemeColor {

        public final int primaryColor;

        public final int secondaryColor;

        public ThemeColor(int primaryColor, int secondaryColor) {
            this.primaryColor = primaryColor;
            this.secondaryColor = secondaryColor;
        }
    }
}
