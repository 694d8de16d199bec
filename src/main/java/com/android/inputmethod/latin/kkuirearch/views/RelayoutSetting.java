/*
 * Settings panel that lets the user pick a keyboard layout mode from four radio buttons. Picking
 * one unchecks the others, shows a matching preview picture in a tablet or phone variant, and
 * tells a listener the chosen mode. Tapping the preview asks a second listener to show the current
 * input method. Buttons and preview are wired up after inflation, and both listeners must be set
 * before the user taps anything.
 */
package com.android.inputmethod.latin.kkuirearch.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.WindowManager;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RelativeLayout;

import emoji.keyboard.emoticonkeyboard.R;

import java.util.ArrayList;

public class RelayoutSetting extends RelativeLayout {

    /**
     * Each radio button carries one of these values as its tag, and the check handler reads that
     * tag back.
     */
    public enum RelayoutMode {FULL, LEFT, RIGHT, THUMB}
    ;

    private Context context;
    private RelayoutSettingListener listener;
    private ImageView preview;
    private OnShowCurrentInputMethodListener showInputMethodListener;

    /**
     * Filled in onFinishInflate in the order full, left, right, thumb; the check handler walks
     * this list so that only one button stays selected.
     */
    public ArrayList<RadioButton> radioButtons = new ArrayList<RadioButton>();
    private CompoundButton.OnCheckedChangeListener checkListener = new CompoundButton.OnCheckedChangeListener(){
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            // Unchecking the other buttons calls this same handler with isChecked false, which
            // does nothing, so only the newly selected button updates the preview and the
            // listener.
            if (isChecked) {
                for (RadioButton button: radioButtons){
                    if (button != buttonView){
                        button.setChecked(false);
                    }
                }
                RelayoutMode mode = (RelayoutMode) buttonView.getTag();

                WindowManager wm = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
                int screenWidth = wm.getDefaultDisplay().getWidth();
                int screenHeight = wm.getDefaultDisplay().getHeight();
                float density = getContext().getResources().getDisplayMetrics().density;
                // Pixels are converted to density-independent units and rounded; for example 1200
                // by 1920 pixels at density 2.0 gives w = 600 and h = 960.
                int w = (int) (screenWidth / density + 0.5f);
                int h = (int) (screenHeight / density + 0.5f);

                // Only a portrait display at least 600 units wide counts as a tablet; the 600 by
                // 960 example qualifies, while 1080 by 1920 at density 3.0 gives w = 360 and does
                // not.
                boolean isTablet = w < h && w >= 600;

                int previewId;
                switch (mode){
                    case FULL:
                        previewId = isTablet ? R.drawable.normal_keyboard_preview_tablet : R.drawable.normal_keyboard_preview;
                        break;

                    case LEFT:
                        previewId = isTablet ? R.drawable.relayout_left_preview_tablet : R.drawable.relayout_left_preview;
                        break;

                    case RIGHT:
                        previewId = isTablet ? R.drawable.relayout_right_preview_tablet : R.drawable.relayout_right_preview;
                        break;

                    case THUMB:
                        previewId = isTablet ? R.drawable.relayout_thumb_preview_tablet : R.drawable.relayout_thumb_preview;
                        break;

                    default:
                        previewId = R.drawable.normal_keyboard_preview;
                }

                preview.setImageResource(previewId);
                // The listener is told only about the mode just checked, after the preview has
                // already been updated.
                listener.onRelayoutSettingChanged(mode);
            }
        }
    };

    public RelayoutSetting(Context context) {
        super(context);
    }

    public RelayoutSetting(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    public RelayoutSetting(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Each button gets its mode as a tag and shares the one check handler; the tag is what the
        // handler switches on to pick a preview.
        RadioButton fullMode = (RadioButton) findViewById(R.id.relayout_full_button);
        fullMode.setTag(RelayoutMode.FULL);
        fullMode.setOnCheckedChangeListener(checkListener);
        radioButtons.add(fullMode);

        RadioButton leftMode = (RadioButton) findViewById(R.id.relayout_left_button);
        leftMode.setTag(RelayoutMode.LEFT);
        leftMode.setOnCheckedChangeListener(checkListener);
        radioButtons.add(leftMode);

        RadioButton rightMode = (RadioButton) findViewById(R.id.relayout_right_button);
        rightMode.setTag(RelayoutMode.RIGHT);
        rightMode.setOnCheckedChangeListener(checkListener);
        radioButtons.add(rightMode);

        RadioButton thumbMode = (RadioButton) findViewById(R.id.relayout_thumb_button);
        thumbMode.setTag(RelayoutMode.THUMB);
        thumbMode.setOnCheckedChangeListener(checkListener);
        radioButtons.add(thumbMode);

        preview = (ImageView) findViewById(R.id.preview);
        preview.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                showInputMethodListener.onShowCurrentInputMethod();
            }
        });
    }

    //======Relayout Setting Listener======
    public void setOnRelayoutSettingChangeListener(RelayoutSettingListener listener){
        this.listener = listener;
    }

    public interface RelayoutSettingListener{
        public void onRelayoutSettingChanged(RelayoutMode mode);
    }

    public void setOnShowCurrentInputMethodListener(OnShowCurrentInputMethodListener listener){
        this.showInputMethodListener = listener;
    }
}
