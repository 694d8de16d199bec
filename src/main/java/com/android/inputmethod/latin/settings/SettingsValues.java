/*
 * Holds the key sound and vibration settings as plain public fields, and reads whether the voice
 * input key is enabled, which defaults to on.
 */
package com.android.inputmethod.latin.settings;

import android.content.SharedPreferences;
import android.content.res.Resources;

/** The key feedback settings SoundManager follows. */
public final class SettingsValues {
    public boolean soundOn;
    public boolean vibrateOn;
    public int keypressVibrationDuration;
    public float keypressSoundVolume;

    public static boolean isVoiceInputKeyEnabled(SharedPreferences prefs, Resources res) {
        return prefs.getBoolean("pref_voice_input_key", true);
    }
}
