/*
 * Computes the keyboard's size from resources, with the height scaled by a preference read through
 * the context that init stores.
 */
package com.android.inputmethod.latin.utils;

import android.content.Context;
import android.content.res.Resources;
import android.preference.PreferenceManager;

import emoji.keyboard.emoticonkeyboard.R;

/**
 * The keyboard's size: the default one fills the screen's width at the configured height; the current
 * one is the default scaled by the resize setting "keyboard_layout_size" (0.8, 1.0 or 1.1).
 */
public final class KeyboardDimens {
    private static Context context;

    private KeyboardDimens() {
    }

    /**
     * Until init runs, the scale stays 1 and the height is the configured default.
     */
    public static void init(Context appContext) {
        // Keeps the application context rather than the caller's, so the static field holds no
        // activity.
        context = appContext.getApplicationContext();
    }

    public static int getDefaultKeyboardWidth(Resources res) {
        return res.getDisplayMetrics().widthPixels;
    }

    public static int getDefaultKeyboardHeight(Resources res) {
        return res.getDimensionPixelSize(R.dimen.config_default_keyboard_height);
    }

    public static int getKeyboardWidth(Resources res) {
        return getDefaultKeyboardWidth(res);
    }

    public static int getKeyboardHeight(Resources res) {
        // The product is truncated to whole pixels: 200 px at scale 0.8 gives 160.
        return (int) (getDefaultKeyboardHeight(res) * getSizeScale());
    }

    private static float getSizeScale() {
        if (context == null) {
            return 1f;
        }
        return PreferenceManager.getDefaultSharedPreferences(context).getFloat("keyboard_layout_size", 1f);
    }
}
