/*
 * Shows the About screen under the back-arrow toolbar, with the installed package's version name
 * filled into the about_version string.
 */
package com.android.inputmethod.latin.kkuirearch;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.TextView;

import emoji.keyboard.emoticonkeyboard.R;

/** The About screen: the app's name and version. */
public class AboutActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);
        HelpUsActivity.setUpToolbar(this, R.string.about_title);
        // Stays empty if the package lookup fails, so the version line still shows, just without a
        // number.
        String version = "";
        try {
            version = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        ((TextView) findViewById(R.id.about_version)).setText(getString(R.string.about_version, version));
    }
}
