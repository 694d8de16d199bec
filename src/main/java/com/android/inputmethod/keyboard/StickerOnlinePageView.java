/*
 * Shows one online sticker image that opens a link when tapped. The owner sets the image URL,
 * which Glide loads with a default picture shown while loading and on error, and the link URL,
 * which onClick passes to AppMarketHelper.
 */
package com.android.inputmethod.keyboard;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.bumptech.glide.Glide;
import com.miriria.market.utils.AppMarketHelper;

import emoji.keyboard.emoticonkeyboard.R;

public class StickerOnlinePageView extends LinearLayout implements View.OnClickListener {
    private static final String TAG = StickerOnlinePageView.class.getSimpleName();
    private ImageView imageView;
    private String playUrl;
    private String imageUrl;

    public StickerOnlinePageView(Context context) {
        this(context, null);
    }

    public StickerOnlinePageView(Context context, AttributeSet attrs) {
        this(context, attrs, R.attr.emojiPalettesViewStyle);
    }

    public StickerOnlinePageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        imageView = (ImageView) findViewById(R.id.image);
        imageView.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        final Context context = getContext();
        switch (v.getId()) {
            case R.id.image:
                // With no link set, a tap does nothing.
                if (playUrl != null) {
                    AppMarketHelper.openUrl(context, playUrl);
                }
                break;
        }
    }

    public void setPlayUrl(String url) {
        playUrl = url;
    }

    /**
     * Loads into imageView, which is found in onFinishInflate, so this must be called after
     * inflation has finished.
     */
    public void setImageUrl(String url) {
        imageUrl = url;
        // A null URL leaves the current picture in place.
        if (imageUrl != null) {
            Glide.with(getContext())
                    .load(imageUrl)
                    .placeholder(R.drawable.image_loaded_by_default)
                    .error(R.drawable.image_loaded_by_default)
                    .into(imageView);
        }
    }
}
