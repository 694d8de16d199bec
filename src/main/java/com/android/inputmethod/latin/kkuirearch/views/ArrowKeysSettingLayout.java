/*
 * Settings panel for arrow keys. A switch turns the feature on or off, swaps the preview between
 * the arrow-key picture and the plain keyboard picture, and reports the new state to a listener.
 * Tapping the preview asks a second listener to show the current input method. The child views are
 * looked up only once inflation has finished, and both listeners must be set before the user
 * touches the panel.
 */
package com.android.inputmethod.latin.kkuirearch.views;

import android.content.Context;
import android.support.v7.widget.SwitchCompat;
import android.util.AttributeSet;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import emoji.keyboard.emoticonkeyboard.R;

public class ArrowKeysSettingLayout extends RelativeLayout {

    public ImageView previewImage;
    public SwitchCompat enableSwitch;
    private ArrowKeysSettingListener settingListener;
    private OnShowCurrentInputMethodListener showInputMethodListener;

    public ArrowKeysSettingLayout(Context context) {
        super(context);
    }

    public ArrowKeysSettingLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ArrowKeysSettingLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // The children exist only after inflation completes, so they are looked up here rather
        // than in the constructors.
        enableSwitch = (SwitchCompat) findViewById(R.id.enable_indicator);
        enableSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // previewImage is assigned further down this method; the handler runs only on
                // later toggles, after this method has returned, so the field is set by then.
                if (isChecked) {
                    previewImage.setImageResource(R.drawable.arrow_keys_on);
                } else {
                    previewImage.setImageResource(R.drawable.normal_keyboard_preview);
                }
                settingListener.onArrowKeysSettingChanged(isChecked);
            }
        });

        previewImage = (ImageView) findViewById(R.id.preview);
        previewImage.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                showInputMethodListener.onShowCurrentInputMethod();
            }
        });
    }

    //======Arrow Keys Setting Listener======
    public void setArrowKeysSettingChangeListener(ArrowKeysSettingListener listener) {
        this.settingListener = listener;
    }

    public interface ArrowKeysSettingListener {
        public void onArrowKeysSettingChanged(boolean enable);
    }

    public void setOnShowCurrentInputMethodListener(OnShowCurrentInputMethodListener listener) {
        this.showInputMethodListener = listener;
    }
}
