/*
 * Singleton that plays key-click sounds and haptic feedback. init must run first. It stores the
 * context and system services, registers the instance for preference changes, builds a map from
 * sound-scheme name to SoundEffectSet by looking up raw resources, and loads the scheme saved in
 * preferences. loadSound turns a scheme name into the enabled flag and four SoundPool sound ids.
 * playKeyClick then either plays one of those ids or falls back to the platform key-press effects.
 * The settings field is assigned from outside and supplies the volume, vibration and sound
 * switches.
 */
package com.android.inputmethod.latin;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.view.HapticFeedbackConstants;
import android.view.View;

import com.android.inputmethod.latin.settings.SettingsValues;

import java.util.HashMap;

public final class SoundManager
implements SharedPreferences.OnSharedPreferenceChangeListener {
    /**
     * Created eagerly, so getInstance returns it even before init, while its context, services and
     * prefs are still null.
     */
    private static final SoundManager INSTANCE = new SoundManager();
    private AudioManager audioManager;
    private Context context;
    private int deleteSoundId;
    private int enterSoundId;
    boolean isSoundEnabled;
    private SharedPreferences prefs;
    SettingsValues settings;
    /**
     * Maps each scheme name to its resources. "Sound Off" and "Customize" map to null because no
     * bundled resource backs them. A bundled scheme whose resources can't be found is left out of
     * the map entirely.
     */
    private HashMap<String, SoundEffectSet> soundEffects;
    private SoundPool soundPool = null;
    /**
     * Position matters. Index 0 turns sound off, 1 uses platform key-press effects, 2 plays a
     * user-chosen file, and 3 onward are bundled schemes found by resource name.
     */
    private String[] soundNames;
    private int spaceSoundId;
    private int standardSoundId;
    private Vibrator vibrator;

    private SoundManager() {
        this.soundNames = new String[]{"Sound Off", "Default", "Customize", "Tick", "Tick W", "Auto", "Typewriter", "Gun", "Cup", "Piano", "Horse", "Cannon", "Telegram", "Beep", "Drums", "Bicycle", "Cock", "Dog", "Snooker"};
        this.soundEffects = new HashMap<>();
    }

    // Loads the sounds of the named sound scheme into a fresh SoundPool
    private void loadSound(String soundName) {
        // A null or empty name changes nothing: the enabled flag, pool and ids stay as they were.
        if (soundName == null) return;
        if (soundName.equalsIgnoreCase("")) {
            return;
        }
        if (soundName.equalsIgnoreCase(this.soundNames[0])) {
            this.isSoundEnabled = false;
            return;
        }
        this.isSoundEnabled = true;
        // "Default" enables sound but keeps the current pool and ids, because playKeyClick routes
        // this scheme to AudioManager effects instead.
        if (soundName.equalsIgnoreCase(this.soundNames[1])) return;
        // Only one pool is kept, and the old one is released before a new one is made. The new
        // pool allows five streams on AudioManager.STREAM_SYSTEM.
        if (this.soundPool != null) {
            this.soundPool.release();
            this.soundPool = null;
        }
        this.soundPool = new SoundPool(5, AudioManager.STREAM_SYSTEM, 0);
        // "Customize" loads one file, from the path stored in preferences, and uses that single id
        // for all four key kinds.
        if (soundName.equalsIgnoreCase(this.soundNames[2])) {
            String customSoundPath = this.prefs.getString("pref_key_custom_sound_path", "");
            this.standardSoundId = this.soundPool.load(customSoundPath, 1);
            this.deleteSoundId = this.standardSoundId;
            this.enterSoundId = this.standardSoundId;
            this.spaceSoundId = this.standardSoundId;
            return;
        }
        // For a bundled scheme the four ids come from its SoundEffectSet. A name that is not in
        // the map loads nothing into the new pool.
        SoundEffectSet effectSet = this.soundEffects.get(soundName);
        if (effectSet == null) return;
        this.standardSoundId = this.soundPool.load(this.context, effectSet.otherSoundRes, 1);
        this.deleteSoundId = this.soundPool.load(this.context, effectSet.deleteSoundRes, 1);
        this.enterSoundId = this.soundPool.load(this.context, effectSet.enterSoundRes, 1);
        this.spaceSoundId = this.soundPool.load(this.context, effectSet.spaceSoundRes, 1);
    }

    public static SoundManager getInstance() {
        return INSTANCE;
    }

    /**
     * Until this runs, playKeyClick and vibrate return early, since audioManager and vibrator are
     * null. Calling it again clears and rebuilds the scheme map and registers the listener again.
     */
    public static void init(Context context) {
        SoundManager soundManager = SoundManager.INSTANCE;
        soundManager.context = context;
        soundManager.audioManager = (AudioManager)context.getSystemService(Context.AUDIO_SERVICE);
        soundManager.vibrator = (Vibrator)context.getSystemService(Context.VIBRATOR_SERVICE);
        soundManager.prefs = PreferenceManager.getDefaultSharedPreferences(context);
        soundManager.prefs.registerOnSharedPreferenceChangeListener(soundManager);
        Resources resources = soundManager.context.getResources();
        soundManager.soundEffects.clear();
        soundManager.soundEffects.put(soundManager.soundNames[0], null);
        // This set holds AudioManager effect constants rather than raw resource ids. loadSound
        // never loads it into the pool, because it returns before that step for "Default".
        soundManager.soundEffects.put(soundManager.soundNames[1], soundManager.new SoundEffectSet(soundManager.soundNames[1], AudioManager.FX_KEYPRESS_DELETE, AudioManager.FX_KEYPRESS_RETURN, AudioManager.FX_KEYPRESS_SPACEBAR, AudioManager.FX_KEYPRESS_STANDARD));
        soundManager.soundEffects.put(soundManager.soundNames[2], null);
        for (int index = 3; index < soundManager.soundNames.length; ++index) {
            // raw resource names are the lower-cased sound name without spaces
            String[] words = soundManager.soundNames[index].toLowerCase().split(" ");
            int wordCount = words.length;
            // Example: "Tick W" splits into "tick" and "w" and joins to "tickw". The lookups are
            // then tickw, tickw_delete, tickw_enter, tickw_space and tickw_other.
            String resourceName = "";
            for (int wordIndex = 0; wordIndex < wordCount; ++wordIndex) {
                resourceName = resourceName + words[wordIndex];
            }
            int soundRes = resources.getIdentifier(resourceName, "raw", soundManager.context.getPackageName());
            int deleteSoundRes = resources.getIdentifier(resourceName + "_delete", "raw", soundManager.context.getPackageName());
            int enterSoundRes = resources.getIdentifier(resourceName + "_enter", "raw", soundManager.context.getPackageName());
            int spaceSoundRes = resources.getIdentifier(resourceName + "_space", "raw", soundManager.context.getPackageName());
            int otherSoundRes = resources.getIdentifier(resourceName + "_other", "raw", soundManager.context.getPackageName());
            // getIdentifier gives 0 when no resource matches. A single plain resource takes
            // precedence and serves every key. Otherwise all four suffixed resources must exist,
            // or the scheme is skipped.
            if (soundRes != 0) {
                soundManager.soundEffects.put(soundManager.soundNames[index], soundManager.new SoundEffectSet(soundManager.soundNames[index], soundRes));
                continue;
            }
            if (deleteSoundRes == 0 || enterSoundRes == 0 || spaceSoundRes == 0 || otherSoundRes == 0) continue;
            soundManager.soundEffects.put(soundManager.soundNames[index], soundManager.new SoundEffectSet(soundManager.soundNames[index], deleteSoundRes, enterSoundRes, spaceSoundRes, otherSoundRes));
        }
        soundManager.loadSound(soundManager.prefs.getString("pref_key_sound_name", ""));
    }

    /**
     * True only when a vibrator service was obtained in init and it reports vibration hardware.
     */
    public final boolean canVibrate() {
        if (this.vibrator == null) return false;
        if (!this.vibrator.hasVibrator()) return false;
        return true;
    }

    /**
     * Does nothing unless settings.vibrateOn is set, and settings must be assigned before this is
     * called.
     */
    public final void playHapticFeedback(View view) {
        if (!this.settings.vibrateOn) {
            return;
        }
        // A negative duration uses the view's keyboard-tap haptic, ignoring the global haptic
        // setting. Otherwise the vibrator runs for that many milliseconds.
        if (this.settings.keypressVibrationDuration < 0) {
            if (view == null) return;
            view.performHapticFeedback(HapticFeedbackConstants.KEYBOARD_TAP, HapticFeedbackConstants.FLAG_IGNORE_GLOBAL_SETTING);
            return;
        }
        this.vibrate(this.settings.keypressVibrationDuration);
    }

    /**
     * Silent until loadSound has enabled sound. The pool is used only when the saved scheme is
     * neither "Default" nor empty and a pool exists. Otherwise the key maps to a platform effect.
     * Code -5 selects the delete sound, 10 (newline) the enter sound, 32 (space) the space sound,
     * and any other code the standard sound.
     */
    public final void playKeyClick(int code) {
        if (this.audioManager == null) return;
        if (!this.isSoundEnabled) {
            return;
        }
        String soundName = this.prefs.getString("pref_key_sound_name", "");
        if (!soundName.equalsIgnoreCase(this.soundNames[1]) && !soundName.equalsIgnoreCase("") && this.soundPool != null) {
            int soundId;
            switch (code) {
                default: {
                    soundId = this.standardSoundId;
                    break;
                }
                case -5: {
                    soundId = this.deleteSoundId;
                    break;
                }
                case 10: {
                    soundId = this.enterSoundId;
                    break;
                }
                case 32: {
                    soundId = this.spaceSoundId;
                }
            }
            // With no settings the volume is 0.5. A negative configured volume becomes 0.3.
            // Otherwise the configured value is used on both channels, at priority 1, with no loop
            // and normal rate.
            float volume = 0.5f;
            if (this.settings != null) {
                volume = this.settings.keypressSoundVolume < 0.0f ? 0.3f : this.settings.keypressSoundVolume;
            }
            this.soundPool.play(soundId, volume, volume, 1, 0, 1.0f);
            return;
        }
        int effectType;
        switch (code) {
            default: {
                effectType = AudioManager.FX_KEYPRESS_STANDARD;
                break;
            }
            case -5: {
                effectType = AudioManager.FX_KEYPRESS_DELETE;
                break;
            }
            case 10: {
                effectType = AudioManager.FX_KEYPRESS_RETURN;
                break;
            }
            case 32: {
                effectType = AudioManager.FX_KEYPRESS_SPACEBAR;
            }
        }
        // Without settings, -1 is passed to playSoundEffect as the volume.
        float volume = this.settings != null ? this.settings.keypressSoundVolume : -1.0f;
        this.audioManager.playSoundEffect(effectType, volume);
    }

    /**
     * Reloads when either the scheme name or the custom file path changes, so a newly picked
     * custom file takes effect without switching schemes. Other keys are ignored.
     */
    @Override
    public final void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        if (!"pref_key_sound_name".equals(key)) {
            if ("pref_key_custom_sound_path".equals(key) == false) return;
        }
        this.loadSound(this.prefs.getString("pref_key_sound_name", ""));
    }

    /**
     * Requires settings to be present with soundOn set, an audio service from init, and the normal
     * ringer mode.
     */
    final boolean shouldPlaySound() {
        if (this.settings == null) return false;
        if (!this.settings.soundOn) return false;
        if (this.audioManager == null) return false;
        // Silent and vibrate modes mute the clicks.
        if (this.audioManager.getRingerMode() != AudioManager.RINGER_MODE_NORMAL) return false;
        return true;
    }

    /**
     * The duration is in milliseconds and goes straight to the Vibrator. Nothing happens before
     * init.
     */
    public final void vibrate(long duration) {
        if (this.vibrator == null) return;
        this.vibrator.vibrate(duration);
    }

    /**
     * Raw resource ids for the delete, enter, space and other keys of one scheme. The one-id
     * constructor assigns that id to all four.
     */
    public final class SoundEffectSet {
        public int deleteSoundRes;
        public int enterSoundRes;
        public int spaceSoundRes;
        public int otherSoundRes;
        public String name;

        public SoundEffectSet(String name, int soundRes) {
            this.name = name;
            this.deleteSoundRes = soundRes;
            this.enterSoundRes = soundRes;
            this.spaceSoundRes = soundRes;
            this.otherSoundRes = soundRes;
        }

        public SoundEffectSet(String name, int deleteSoundRes, int enterSoundRes, int spaceSoundRes, int otherSoundRes) {
            this.name = name;
            this.deleteSoundRes = deleteSoundRes;
            this.enterSoundRes = enterSoundRes;
            this.spaceSoundRes = spaceSoundRes;
            this.otherSoundRes = otherSoundRes;
        }
    }

}
