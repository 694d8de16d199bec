package com.android.inputmethod.latin.kkuirearch.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.android.inputmethod.latin.LatinIME;

/**
 * Process-wide holder for the default preferences and the tip-code tables. It keeps whatever
 * context the first getInstance call passes in.
 */
public final class PreferenceHelper {
    private static PreferenceHelper instance = null;
    public Context context;
    public static LatinIME latinIme;
    public SharedPreferences preferences;

    /**
     * Tips 0 to 11 open a settings section and 12 to 16 try a keyboard feature. isKeyboardTipCode
     * checks only the keyboard tips.
     */
    public int[] settingTipCodes = {0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11};

    public int[] keyboardTipCodes = {12, 13, 14, 15, 16};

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


    public final boolean isKeyboardTipCode(int subTip) {
        for (int tipCode : keyboardTipCodes) {
            if (subTip == tipCode) return true;
        }

        return false;
    }
}
