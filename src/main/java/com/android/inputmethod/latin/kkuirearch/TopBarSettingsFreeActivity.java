/*
 * Hosts the free-version top-bar settings screen. It uses the same toolbar, back-arrow and title
 * setup as the full version, with its own layout and a TopBarSettingsFragmentFree in the contents
 * container. A premium button opens PremiumActivity. onResume and onPause report the session to
 * the analytics agent as a matching pair.
 */
package com.android.inputmethod.latin.kkuirearch;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Button;

import com.android.inputmethod.latin.kkuirearch.fragments.TopBarSettingsFragmentFree;
import com.umeng.analytics.MobclickAgent;

import emoji.keyboard.emoticonkeyboard.R;

public class TopBarSettingsFreeActivity extends AppCompatActivity {
    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_topbar_settings_layout_free);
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
        if (actionBar != null) {
            actionBar.setTitle(R.string.top_bar_pref_name);
        }
        // The premium button comes from the free layout, and findViewById returns null if that
        // layout lacks R.id.prem_btn, which would fail here.
        Button premBtn = (Button) findViewById(R.id.prem_btn);
        premBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(TopBarSettingsFreeActivity.this, PremiumActivity.class);
                // FLAG_ACTIVITY_NEW_TASK has the system start PremiumActivity in a new task, or
                // bring forward an existing one with the same affinity, instead of stacking it on
                // this screen's task.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
            }
        });

        TopBarSettingsFragmentFree fragment = new TopBarSettingsFragmentFree();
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
