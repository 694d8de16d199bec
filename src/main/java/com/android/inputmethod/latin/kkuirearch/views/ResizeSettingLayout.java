/*
 * Settings panel for keyboard size with three radio buttons. Checking one unchecks the others,
 * shows a small, normal or large preview picture, and reports the chosen size to a listener.
 * Tapping the preview asks another listener to show the current input method. Views are looked up
 * after inflation, and both listeners must be set before use.
 */
package com.android.inputmethod.latin.kkuirearch.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RelativeLayout;

import emoji.keyboard.emoticonkeyboard.R;

import java.util.ArrayList;

public class ResizeSettingLayout extends RelativeLayout {

    public enum ResizeMode {SMALL, NORMAL, LARGE};

    private ResizeSettingListener listener;
    private ImageView preview;
    private OnShowCurrentInputMethodListener showInputMethodListener;

    public ArrayList<RadioButton> radioButtons = new ArrayList<RadioButton>();
    private CompoundButton.OnCheckedChangeListener checkListener = new CompoundButton.OnCheckedChangeListener(){
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            // NORMAL has no case of its own, so it keeps this default normal keyboard preview.
            int previewId = R.drawable.normal_keyboard_preview;
            // Unchecking the other buttons re-enters this handler with isChecked false, which
            // skips everything, so only the selected button updates the preview and the listener.
            if (isChecked) {
                for (RadioButton button: radioButtons){
                    if (button != buttonView){
                        button.setChecked(false);
                    }
                }
                // The tag set in onFinishInflate gives the mode of the button that was just
                // checked.
                ResizeMode mode = (ResizeMode) buttonView.getTag();

                switch (mode){
                    case SMALL:
                        previewId = R.drawable.resize_small_preview;
                        break;

                    case LARGE:
                        previewId = R.drawable.resize_large_preview;
                        break;

                    default:
                }
                preview.setImageResource(previewId);
                listener.onResizeSettingChanged(mode);
            }
        }
    };

    public ResizeSettingLayout(Context context) {
        super(context);
    }

    public ResizeSettingLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ResizeSettingLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Each button is tagged with its mode and shares the one handler; they are added in the
        // order small, normal, large, which is the order the clearing loop visits them.
        RadioButton smallMode = (RadioButton) findViewById(R.id.resize_small_button);
        smallMode.setTag(ResizeMode.SMALL);
        smallMode.setOnCheckedChangeListener(checkListener);
        radioButtons.add(smallMode);

        RadioButton normalMode = (RadioButton) findViewById(R.id.resize_normal_button);
        normalMode.setTag(ResizeMode.NORMAL);
        normalMode.setOnCheckedChangeListener(checkListener);
        radioButtons.add(normalMode);

        RadioButton largeMode = (RadioButton) findViewById(R.id.resize_large_button);
        largeMode.setTag(ResizeMode.LARGE);
        largeMode.setOnCheckedChangeListener(checkListener);
        radioButtons.add(largeMode);

        preview = (ImageView) findViewById(R.id.preview);
        // Taps on the preview go to showInputMethodListener, which must be set through
        // setOnShowCurrentInputMethodListener first.
        preview.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                showInputMethodListener.onShowCurrentInputMethod();
            }
        });
    }

    //======Resize Setting Listener======
    public void setOnResizeSettingChangeListener(ResizeSettingListener listener){
        this.listener = listener;
    }

    public interface ResizeSettingListener{
        public void onResizeSettingChanged(ResizeMode mode);
    }

    public void setOnShowCurrentInputMethodListener(OnShowCurrentInputMethodListener listener){
        this.showInputMethodListener = listener;
    }
}
