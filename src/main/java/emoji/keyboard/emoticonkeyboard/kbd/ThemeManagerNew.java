/*
 * Activity with no UI that applies a keyboard theme from another package named in its launch
 * intent. It checks the package and works out a display name. It then stores the theme id, package
 * and name in the default shared preferences and opens the setup screen with an extra marking the
 * launch as a theme apply.
 */
package emoji.keyboard.emoticonkeyboard.kbd;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.preference.PreferenceManager;

import com.android.inputmethod.latin.kkuirearch.KKEmojiSetupActivity;
import com.android.inputmethod.latin.kkuirearch.utils.MediaUtils;

import emoji.keyboard.emoticonkeyboard.theme.ThemeUtils;

public class ThemeManagerNew extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Nothing is written unless the extra is present, passes the theme check and names an
		// installed package; the activity finishes either way.
		String requestedPackageId = getIntent().getStringExtra("emoji.keyboard.emoticonkeyboard.ApplyTheme");
		if(requestedPackageId != null) {
			if(ThemeUtils.isValidThemePackage(requestedPackageId)) {
				String[] nameParts = requestedPackageId.split( "\\." );
				String themeName = MediaUtils.getAppLabel(this, requestedPackageId);
				// For example, a label lookup that returns "com.example.blue" unchanged gives the
				// name "blue".
				if(themeName.equals(requestedPackageId)) {
					// A theme app without a label is named by the last part of its package.
					themeName = nameParts[nameParts.length - 1];
				}

				if(isPackageInstalled(this, requestedPackageId)) {
					// Each value is committed separately and synchronously, so all three are
					// stored before the setup screen starts.
					PreferenceManager.getDefaultSharedPreferences(this).edit().putString("keyboard_theme_id", "17").commit();
					PreferenceManager.getDefaultSharedPreferences(this).edit().putString("keyboard_theme_pkg", requestedPackageId).commit();
					PreferenceManager.getDefaultSharedPreferences(this).edit().putString("keyboard_theme_name", themeName).commit();
					Intent myIntent = new Intent();
					myIntent.setClass(this, KKEmojiSetupActivity.class);
					// NEW_TASK is needed to start the screen in a task, and CLEAR_TOP clears any
					// activities above an existing setup screen there instead of stacking a new
					// copy.
					myIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
							| Intent.FLAG_ACTIVITY_CLEAR_TOP);
					myIntent.putExtra("from_theme_apply", true);
					startActivity(myIntent);
				}
			}
		}
		if(!isFinishing()) {
			finish();
		}
	}
	
	private static boolean isPackageInstalled(Context context, String packageName) {
	    PackageManager pm = context.getPackageManager();
	    boolean installed = false;
	    try {
	       // getPackageInfo throws when the package is not installed; any exception is caught, so
	       // the method returns false rather than failing.
	       pm.getPackageInfo(packageName, 0);
	       installed = true;
	    } catch (Exception e) {
	    	 e.printStackTrace();
	    }
	    return installed;
	}
}
