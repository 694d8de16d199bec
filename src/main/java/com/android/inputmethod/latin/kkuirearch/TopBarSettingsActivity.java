/*
 * Hosts the top-bar settings screen. onCreate sets up the toolbar, whose back arrow finishes the
 * activity, titles the action bar, and puts a TopBarSettingsFragment into the contents container
 * through the framework fragment manager. onResume and onPause report the session to the analytics
 * agent as a matching pair.
 */
package com.android.inputmethod.latin.kkuirearch;

import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;

import com.android.inputmethod.latin.kkuirearch.fragments.TopBarSettingsFragment;
import com.umeng.analytics.MobclickAgent;

import emoji.keyboard.emoticonkeyboard.R;

public class TopBarSettingsActivity extends AppCompatActivity {
    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_topbar_settings_layout);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        toolbar.setNavigationIcon(R.drawable.ic_arrow_back_white);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(final View v) {
                finish();

            }
        });
        ActionBar actionBar = getSupportActionBar();
        // getSupportActionBar can return null, so the title is set only when an action bar exists.
        if (actionBar != null) {
            actionBar.setTitle(R.string.top_bar_pref_name);
        }
        TopBarSettingsFragment fragment = new TopBarSettingsFragment();
        // replace rather than add clears any fragment already in the container, so a recreated
        // activity does not stack a second copy.
        getFragmentManager().beginTransaction().replace(R.id.contents, fragment).commit();
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }


}
