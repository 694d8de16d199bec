package com.android.inputmethod.latin.kkuirearch.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.android.inputmethod.latin.LatinIME;

/**
 * Process-wide holder for the default preferences and the key-code tables. It keeps whatever
 * context the first getInstance call passes in.
 */
public final class PreferenceHelper {
    private static PreferenceHelper instance = null;
    public Context context;
    public static LatinIME latinIme;
    public SharedPreferences preferences;

    /**
     * Codes 0 to 11 are digit keys and 12 to 16 are mode keys. isModeKeyCode checks only the mode
     * keys.
     */
    public int[] digitKeyCodes = {0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11};

    public int[] modeKeyCodes = {12, 13, 14, 15, 16};

    public static PreferenceHelper getInstance(Context context) {
        if (instance == null) {
            instance = new PreferenceHelper(context);
        }
        return instance;
    }

    private PreferenceHelper(Context context) {
        this.context = context;
        this.preferences = PreferenceManager.getDefaultSharedPreferences(context);
    }


    public final boolean isModeKeyCode(int keyCode) {
        for (int modeKey : modeKeyCodes) {
            if (keyCode == modeKey) return true;
        }

        return false;
    }
}
