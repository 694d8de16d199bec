/*
 * Scales pixel sizes to the screen width and forwards the network check to PromotionUtils.
 */
package com.miriria.promotion.utils;

import android.content.Context;
import android.content.res.Resources;

public final class CommonUtils {

    /**
     * Screen width, in pixels, that the sizes were chosen for.
     */
    private static final int BASE_SCREEN_WIDTH = 720;

    private CommonUtils() {
    }

    public static boolean isNetworkAvailable(Context context) {
        return PromotionUtils.isNetworkAvailable(context);
    }

    /**
     * Scales a size in pixels from the base screen width to this screen's width.
     */
    public static int scaleSize(Resources resources, int size) {
        // Multiplies before dividing so integer division loses only the remainder: 100 at 1080 px
        // wide gives 150, and at 480 px gives 66 rather than 66.67.
        return size * resources.getDisplayMetrics().widthPixels / BASE_SCREEN_WIDTH;
    }
}
