/*
 * Medium ad view for the floating window that shows one native app promotion. initial takes the
 * first image URL and package from a NativeAppPromotion and loads the image with Glide; the click
 * handlers set up after inflation then close the window and, for the image, open the store page
 * for that package. initial must run before an image click for the package to be known.
 */
package com.miriria.promotion.nativead;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.bumptech.glide.Glide;
import com.android.inputmethod.latin.LatinIME;
import com.miriria.market.utils.AppMarketHelper;
import com.miriria.promotion.entity.NativeAppPromotion;
import com.miriria.widget.FloatWindowManager;
import com.miriria.widget.WindowInflateInterface;

import emoji.keyboard.emoticonkeyboard.R;
import emoji.keyboard.emoticonkeyboard.extras.EventTracker;

public class NativeMediumAd extends RelativeLayout implements WindowInflateInterface {

    private String imageUrl;
    private String appPackage;

    public NativeMediumAd(Context context) {
        super(context);
    }

    public NativeMediumAd(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public NativeMediumAd(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void initial(Object params) {
        if (params != null){
            // Any other non-null type makes this cast throw ClassCastException.
            NativeAppPromotion appPromotion = (NativeAppPromotion) params;
            // Both fields change only when there is at least one image, so an empty or null array
            // leaves values from an earlier call in place.
            if (appPromotion.imageurls != null && appPromotion.imageurls.length > 0) {
                imageUrl = appPromotion.imageurls[0];
                appPackage = appPromotion.apppkg;
            }
            if (imageUrl != null){
                Glide.with(getContext())
                        .load(imageUrl)
                        .placeholder(R.drawable.native_app_promotion_default)
                        .into((ImageView)findViewById(R.id.app_prom_ad_image));
            }
        }
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Runs after the children are inflated, which is when findViewById can find the image and
        // the close button.
        findViewById(R.id.app_prom_ad_image).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (FloatWindowManager.isWindowShowing()){
                    FloatWindowManager.removeWindowsContainer(getContext());
                }
                // The context is a LatinIME only when the view lives in the keyboard service;
                // otherwise the failed cast is logged and the store page still opens.
                try {
                    LatinIME ctx = (LatinIME) getContext();
                    EventTracker.logEvent(ctx.getApplication(), "native_app_promotion_click");
                } catch(ClassCastException e) {
                    Log.w(NativeMediumAd.class.getSimpleName(), "ClassCastException in native AD: " + getContext());
                }
                final String url = "market://details?id=" + appPackage;
                AppMarketHelper.openUrl(getContext(), url);
            }
        });
        findViewById(R.id.close_ad).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (FloatWindowManager.isWindowShowing()){
                    FloatWindowManager.removeWindowsContainer(getContext());
                }
            }
        });
    }
}
