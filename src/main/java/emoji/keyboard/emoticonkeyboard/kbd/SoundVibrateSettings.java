/*
 * Settings screen for keypress sound volume and vibration, loaded from an XML preference resource.
 * onCreate looks up the preferences by key and attaches click listeners to the vibration checkbox
 * and the reset entry. It also gives each of the two slider preferences a ValueProxy that converts
 * between the slider's integer and the value kept in the default shared preferences.
 * refreshSettingsState sets whether the duration slider is enabled. It runs at the end of
 * onCreate, after each vibration checkbox click and after a confirmed reset. The resume and pause
 * hooks report page start and end to the analytics agent.
 */
package emoji.keyboard.emoticonkeyboard.kbd;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.media.AudioManager;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;
import android.view.Menu;
import android.view.MenuItem;

import com.android.inputmethod.latin.SoundManager;
import com.android.inputmethod.latin.settings.SeekBarDialogPreference;
import com.android.inputmethod.latin.settings.SettingsHelper;
import com.umeng.analytics.MobclickAgent;

import emoji.keyboard.emoticonkeyboard.R;
import emoji.keyboard.emoticonkeyboard.extras.EventTracker;

public class SoundVibrateSettings extends PreferenceActivity {

	/**
	 * Re-evaluates which entries are enabled whenever the vibration checkbox is clicked, so the
	 * duration slider follows the checkbox.
	 */
	private final class VibrateToggleListener implements Preference.OnPreferenceClickListener {

		@Override
		public boolean onPreferenceClick(Preference preference) {
			Resources res = getResources(); 
			SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(SoundVibrateSettings.this);
			refreshSettingsState(prefs, res);
			// Returning false leaves the click unconsumed, so the preference goes on with its
			// default click handling.
			return false;
		}

    }
	
	/**
	 * These fields are set in onCreate from the inflated resource and used later by the listeners
	 * and refreshSettingsState, so they must be found there before any click can arrive.
	 */
	private CheckBoxPreference vibrateCheckBox;
	private SeekBarDialogPreference vibrationDurationPref;
	SeekBarDialogPreference keypressVolumePref;
	private Preference resetPref;
	
	@Override
    protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		final Resources res = getResources();
		final SharedPreferences defaultSharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
		
		// Must run before any findPreference call, because the lookups below only find preferences
		// this resource added.
		addPreferencesFromResource(R.xml.prefs_sound_vibrate_settings);
		
		vibrateCheckBox = (CheckBoxPreference) findPreference("vibrate_on");
		vibrateCheckBox.setOnPreferenceClickListener(new VibrateToggleListener());
		
		keypressVolumePref = (SeekBarDialogPreference) findPreference("pref_keypress_sound_volume");
		vibrationDurationPref = (SeekBarDialogPreference) findPreference("pref_vibration_duration_settings");
		resetPref = findPreference("pref_key_reset_sound_vibrate");
		
		// Clicking reset only opens a confirmation dialog; no stored value changes until the
		// positive button is pressed.
		resetPref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {

			@Override
			public boolean onPreferenceClick(Preference preference) {
		        AlertDialog alertDialog = new AlertDialog.Builder(SoundVibrateSettings.this).create();
		        alertDialog.setTitle(R.string.pref_title_reset_sound_vibrate);
		        alertDialog.setMessage(getString(R.string.be_sure_reset_sound_vibrate));
		        alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, getString(android.R.string.ok), new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// -1 restores the system default values
						SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(SoundVibrateSettings.this).edit();
						// Volume is written as a float and duration as an int, matching the types
						// each ValueProxy below writes for the same keys.
						editor.putFloat("pref_keypress_sound_volume", -1);
						keypressVolumePref.setSummary(getString(R.string.settings_system_default));
						editor.putBoolean("vibrate_on", true);
						editor.putInt("pref_vibration_duration_settings", -1);
				        // commit writes synchronously, so refreshSettingsState below reads the
				        // restored vibrate_on value of true and enables the duration slider.
				        editor.commit();
				        vibrateCheckBox.setChecked(true);
				        vibrationDurationPref.setSummary(getString(R.string.settings_system_default));
				        refreshSettingsState(defaultSharedPreferences, res);
					}
				});
		        // Cancel does nothing beyond the dialog closing, leaving every stored value as it
		        // was.
		        alertDialog.setButton(AlertDialog.BUTTON_NEGATIVE, getString(android.R.string.cancel), new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
					}
				});
		        alertDialog.show();
		        
				// As with the checkbox, false leaves the click unconsumed.
				return false;
			}
		});
		
		// Looks up the same key as vibrationDurationPref; the proxy is attached only if the
		// preference exists.
		SeekBarDialogPreference vibrationDurationSettings = (SeekBarDialogPreference)findPreference("pref_vibration_duration_settings");
        if (vibrationDurationSettings != null) {
            // attaches the handler that stores, reads, previews and formats the value
            vibrationDurationSettings.setInterface(new SeekBarDialogPreference.ValueProxy() {
                // stores the chosen value
                @Override
                public void writeValue(final int value, final String preferenceKey) {
                	// The slider value is stored unchanged as an int, the same number that
                	// feedbackValue passes to vibrate and getValueText shows with the milliseconds
                	// unit.
                	defaultSharedPreferences.edit().putInt(preferenceKey, value).apply();
                }
                // removes the stored value
                @Override
                public void writeDefaultValue(final String preferenceKey) {
                	defaultSharedPreferences.edit().remove(preferenceKey).apply();
                }
                // current value
                @Override
                public int readValue() {
                    return SettingsHelper.readKeypressVibrationDuration(defaultSharedPreferences, res);
                }
                // default value
                @Override
                public int readDefaultValue() {
                    return SettingsHelper.readDefaultKeypressVibrationDuration(res);
                }
                // previews the value
                @Override
                public void feedbackValue(final int value) {
                	SoundManager.getInstance().vibrate((long) value);
                }
                // text shown for the value
                @Override
                public String getValueText(final int value) {
                	// A negative value, such as the -1 written by reset, is shown as the system
                	// default text instead of a millisecond count.
                	if (value < 0) {
                		return res.getString(R.string.settings_system_default);
                	} else {
                		return res.getString(R.string.abbreviation_unit_milliseconds, value);
                	}
                }
            });
        }
        
        SeekBarDialogPreference keyPressSoundVolumeSettings = (SeekBarDialogPreference)findPreference("pref_keypress_sound_volume");
        if (keyPressSoundVolumeSettings != null) {
        	final AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        	keyPressSoundVolumeSettings.setInterface(new SeekBarDialogPreference.ValueProxy() {
                // stores the chosen value
                @Override
                public void writeValue(final int value, final String preferenceKey) {
                	// The slider works in whole percent while the stored value is a fraction: a
                	// slider at 50 is stored as 0.5f.
                	defaultSharedPreferences.edit().putFloat(preferenceKey, value / 100.0f).apply();
                }
                // removes the stored value
                @Override
                public void writeDefaultValue(final String preferenceKey) {
                	defaultSharedPreferences.edit().remove(preferenceKey).apply();
                }
                // current value
                @Override
                public int readValue() {
                    // Reverses the scaling for the slider: a stored 0.5f reads back as 50, and the
                    // int cast drops any remaining fraction.
                    return (int) (SettingsHelper.readKeypressSoundVolume(defaultSharedPreferences, res) * 100.0f);
                }
                // default value
                @Override
                public int readDefaultValue() {
                    return (int) (SettingsHelper.readDefaultKeypressSoundVolume(res) * 100.0f);
                }
                // text shown for the value
                @Override
                public String getValueText(final int value) {
                	// Negative values show the system default text; any other value is shown as
                	// the bare percent number.
                	return value < 0 ? res.getString(R.string.settings_system_default) : Integer.toString(value);
                }
                // previews the value
                @Override
                public void feedbackValue(final int value) {
                	// playSoundEffect takes a volume where 1 is full, so the percent is divided by
                	// 100 exactly as in writeValue, letting the preview match what is stored.
                	audioManager.playSoundEffect(AudioManager.FX_KEYPRESS_STANDARD, value / 100.0f);
                }
            });
        }
 		// Sets the initial enabled state once all lookups are done; keypressVolumePref and
 		// vibrationDurationPref are used here without a null check.
 		refreshSettingsState(defaultSharedPreferences, res);
	}

	@Override
    protected void onDestroy() {
        super.onDestroy();
    }

	@Override
	protected void onPause() {
		super.onPause();
		// Paired with the calls in onResume under the same page name, so the analytics agent can
		// measure time spent on this screen.
		MobclickAgent.onPageEnd("Sound & Vibrate");
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("Sound & Vibrate"); 
		MobclickAgent.onResume(this);
	}
	
	/**
	 * Volume is always enabled. The duration entry follows SettingsHelper.readVibrationEnabled, so
	 * this must run again after the checkbox changes, as the toggle listener does.
	 */
	private void refreshSettingsState(final SharedPreferences defaultSharedPreferences,
            final Resources res) {
        keypressVolumePref.setEnabled(true);
        vibrationDurationPref.setEnabled(SettingsHelper.readVibrationEnabled(defaultSharedPreferences, res));
    }
	
	@Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returning true makes the inflated menu show.
        getMenuInflater().inflate(R.menu.theme_preview, menu);
        return true;
    }
	
	@Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = true;
        // Only the theme preview item is handled here; any other id goes to the superclass, whose
        // result is returned.
        switch (item.getItemId()) {
            case R.id.theme_preview:
                EventTracker.track(SoundVibrateSettings.this, false);
                break;
            default:
                handled = super.onOptionsItemSelected(item);
        }
        return handled;
    }
	
}
