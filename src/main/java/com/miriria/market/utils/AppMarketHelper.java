/*
 * Opens a link in whatever app handles it, retrying store links once on the web.
 */
package com.miriria.market.utils;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

public final class AppMarketHelper {
    private static final String MARKET_DETAILS = "market://details?";

    private AppMarketHelper() {
    }

    /**
     * Opens url (a market link or a web address) from any context. A market link opens the store's
     * web page where no store app is installed.
     */
    public static void openUrl(Context context, String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        // Needed when context is not an activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            if (url.startsWith(MARKET_DETAILS)) {
                openUrl(context, "https://play.google.com/store/apps/details?" + url.substring(MARKET_DETAILS.length()));
            }
        }
    }
}
