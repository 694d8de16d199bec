/*
 * Banner ad view for the floating window: once inflated it listens for taps on its ad image and
 * answers each with a long toast, and initial ignores whatever it is given.
 */
package com.miriria.promotion.nativead;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.miriria.widget.WindowInflateInterface;

import emoji.keyboard.emoticonkeyboard.R;

public class NativeBannerAd extends RelativeLayout implements View.OnClickListener, WindowInflateInterface {

    public NativeBannerAd(Context context) {
        this(context, null);
    }

    public NativeBannerAd(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // The inflated layout must contain this id, or findViewById returns null and this line
        // throws.
        findViewById(R.id.app_prom_ad_image).setOnClickListener(this);
    }

    @Override
    public void initial(Object params) {

    }

    @Override
    public void onClick(View v) {
        Toast.makeText(getContext(), " click ad in float windows, ", Toast.LENGTH_LONG).show();
    }

}
