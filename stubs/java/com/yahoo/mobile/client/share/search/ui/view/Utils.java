package com.yahoo.mobile.client.share.search.ui.view;

import android.content.Context;

/**
 * Stand-in for the Yahoo Search SDK's view helpers (the SDK is not served by any registry).
 */
public final class Utils {

    private Utils() {
    }

    /**
     * Converts density-independent pixels to pixels on the context's display.
     */
    public static float convertDpToPixel(float dp, Context context) {
        return dp * context.getResources().getDisplayMetrics().density;
    }
}
