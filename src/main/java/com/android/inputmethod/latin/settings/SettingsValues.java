package com.android.inputmethod.latin.settings;

/** The key feedback settings SoundManager follows. */
public final class SettingsValues {
    public boolean soundOn;
    public boolean vibrateOn;
    public int keypressVibrationDuration;
    public float keypressSoundVolume;
}
