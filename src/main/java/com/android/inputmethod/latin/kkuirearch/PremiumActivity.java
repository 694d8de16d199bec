/*
 * Shows the premium upgrade screen with a toolbar whose navigation icon closes it. upgrade opens
 * the market page of the premium package. The resume and pause hooks report the page to
 * MobclickAgent under the premium title string.
 */
package com.android.inputmethod.latin.kkuirearch;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;

import com.miriria.market.utils.AppMarketHelper;
import com.umeng.analytics.MobclickAgent;

import emoji.keyboard.emoticonkeyboard.R;

public class PremiumActivity extends AppCompatActivity {
    private Toolbar toolbar;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_primium_layout);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle(R.string.premium_title);
        setSupportActionBar(toolbar);

        toolbar.setNavigationIcon(R.drawable.ic_arrow_back_white);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    /**
     * Its public signature taking a View matches what an android:onClick attribute requires; the
     * view argument is not used.
     */
    public void upgrade(View view) {
        String url = "market://details?id=emoji.keyboard.emoticonkeyboard.premium";
        AppMarketHelper.openUrl(this, url);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Uses the same title string as onPageEnd in onPause, so the start and end events pair up.
        MobclickAgent.onPageStart(getString(R.string.premium_title));
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(getString(R.string.premium_title));
        MobclickAgent.onPause(this);
    }
}
