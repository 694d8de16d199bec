/*
 * Shows one online theme from intent extras: its title, a preview drawable fetched through
 * ThemeUtils from the theme's package, and a download button. The button opens the store url if
 * one is given, or else the market page for package_name. When a push message arrives in body, the
 * click on that message is reported to the push library.
 */
package com.android.inputmethod.latin.kkuirearch;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.miriria.promotion.MarketUtils;
import com.umeng.message.UTrack;
import com.umeng.message.entity.UMessage;

import org.json.JSONException;
import org.json.JSONObject;

import emoji.keyboard.emoticonkeyboard.R;
import emoji.keyboard.emoticonkeyboard.theme.ThemeUtils;

/**
 * An online theme ("title", "package_name", its store "url"): its title and preview, and a
 * button to its store page. Opened from a push, it reports the push's "body" as clicked.
 */
public class ThemeDetailsActivity extends AppCompatActivity implements View.OnClickListener {
    private String mPackageName;
    private String mUrl;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_theme_details);
        HelpUsActivity.setUpToolbar(this, R.string.theme_details_title);
        Intent intent = getIntent();
        mPackageName = intent.getStringExtra("package_name");
        mUrl = intent.getStringExtra("url");
        ((TextView) findViewById(R.id.theme_title)).setText(intent.getStringExtra("title"));
        Drawable preview = ThemeUtils.getThemeDrawable(this, mPackageName, "preview_img");
        // If no preview is found, the layout's default image stays in place.
        if (preview != null) {
            ((ImageView) findViewById(R.id.theme_preview)).setImageDrawable(preview);
        }
        findViewById(R.id.theme_download).setOnClickListener(this);
        String body = intent.getStringExtra("body");
        if (body != null) {
            // body must hold the message JSON. If it does not parse, the error is only printed and
            // the screen still opens.
            try {
                UTrack.getInstance(getApplicationContext()).trackMsgClick(new UMessage(new JSONObject(body)));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onClick(View v) {
        // A null or empty url falls back to the market page for the package name.
        if (TextUtils.isEmpty(mUrl)) {
            MarketUtils.openMarketPage(this, mPackageName);
        } else {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(mUrl)));
        }
    }
}
