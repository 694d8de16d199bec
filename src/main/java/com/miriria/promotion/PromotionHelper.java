/*
 * Opens the translation page from an activity, taking the address from a string resource; nothing
 * here catches a missing handler.
 */
package com.miriria.promotion;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import emoji.keyboard.emoticonkeyboard.R;

public final class PromotionHelper {
    private PromotionHelper() {
    }

    /** Opens the page where users help translate the app. */
    public static void openTranslationHelp(Activity activity) {
        activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(activity.getString(R.string.translation_help_url))));
    }
}
