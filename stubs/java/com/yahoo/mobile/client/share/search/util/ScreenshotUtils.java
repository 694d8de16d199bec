package com.yahoo.mobile.client.share.search.util;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

/**
 * Stand-in for the Yahoo Search SDK's screenshot helper (the SDK is not served by any registry).
 */
public final class ScreenshotUtils {

    private ScreenshotUtils() {
    }

    /**
     * Draws the activity's window into a new bitmap; null while the window has no size yet.
     */
    public static Bitmap takeScreenshot(Activity activity) {
        View view = activity.getWindow().getDecorView().getRootView();
        if (view.getWidth() <= 0 || view.getHeight() <= 0) {
            return null;
        }
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }
}
