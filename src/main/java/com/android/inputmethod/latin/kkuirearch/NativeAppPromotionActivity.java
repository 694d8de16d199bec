/*
 * Shows a promotion image for another app, taken from the NativeAppPromotion parcelable in the
 * "native_app_info" extra. Tapping the image opens that app's market page and closes the screen;
 * tapping the close view just closes it.
 */
package com.android.inputmethod.latin.kkuirearch;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.miriria.market.utils.AppMarketHelper;
import com.miriria.promotion.entity.NativeAppPromotion;

import emoji.keyboard.emoticonkeyboard.R;

public class NativeAppPromotionActivity extends Activity implements View.OnClickListener{
    private static final String TAG = NativeAppPromotionActivity.class.getSimpleName();
    private String imageUrl;
    private String appPackage;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_native_app_promo);
        NativeAppPromotion app = getIntent().getParcelableExtra("native_app_info");
        // Only the first image URL is used, and the package is read only when at least one URL
        // exists. A promotion without images leaves both fields null, so tapping the image does
        // nothing.
        if (app.imageurls != null && app.imageurls.length > 0) {
            imageUrl = app.imageurls[0];
            appPackage = app.apppkg;
        }
        if (!TextUtils.isEmpty(imageUrl)) {
            // Glide shows the default promotion drawable until the image has loaded.
            Glide.with(this).load(imageUrl).placeholder(R.drawable.native_app_promotion_default).into((ImageView) findViewById(R.id.iv_app_prom_ad));
        }
        findViewById(R.id.iv_app_prom_ad).setOnClickListener(this);
        findViewById(R.id.iv_close).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_app_prom_ad:
                // Without a package the screen stays open and the tap is ignored.
                if (!TextUtils.isEmpty(appPackage)) {
                    AppMarketHelper.openUrl(this, "market://details?id=" + appPackage);
                    finish();
                }
                break;
            case R.id.iv_close:
                finish();
                break;
        }
    }

}
