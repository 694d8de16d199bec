/*
 * Panel where the user picks one of three top-row modes through three radio buttons that are kept
 * mutually exclusive in code instead of by a RadioGroup. After inflation each radio is tagged with
 * its TopRowMode and shares checkedChangeListener. Checking one unchecks the others, swaps the
 * preview drawable, shows or hides the top-emoji indicator and reports the mode to the registered
 * listener. selectMode drives the same path programmatically. Both listeners must be set before
 * the user interacts, and the change listener also before selectMode, since the handlers call them
 * directly.
 */
package com.android.inputmethod.latin.kkuirearch.views;

import android.content.Context;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.inputmethod.latin.kkuirearch.PremiumActivity;
import com.android.inputmethod.latin.kkuirearch.TopEmojiSettingActiviy;

import emoji.keyboard.emoticonkeyboard.R;

import java.util.ArrayList;

public class TopRowSettingLayout extends RelativeLayout{

    public enum TopRowMode{HIDE, SHOW_NUMBER_ROW, SHOW_EMOJI_ROW}

    /**
     * Called only when a radio becomes checked, with the mode stored in that radio's tag.
     */
    public interface OnTopRowSettingChangedListener{
        void onTopRowSettingChanged(TopRowMode mode);
    }

    private Context context;
    private RadioButton hideRadioButton;
    private RadioButton showNumberRadioButton;
    private RadioButton showEmojiRadioButton;
    private Button customEmojiButton;
    private TextView upgradeButton;
    /**
     * Holds the three radios in the order added; the check handler walks it to uncheck the rest,
     * and selectMode walks it to find the one to check.
     */
    private ArrayList<RadioButton> radioButtons = new ArrayList<>();
    private OnTopRowSettingChangedListener listener;
    private OnShowCurrentInputMethodListener showCurrentInputMethodListener;
    private ImageView previewImage;
    private View topEmojiIndicator;
    private View updateIndicator;

    /**
     * context is kept for starting activities, loading the shake animation and reading default
     * preferences.
     */
    public TopRowSettingLayout(Context context) {
        super(context);
        this.context = context;
    }

    public TopRowSettingLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    public TopRowSettingLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
    }

    @Override
    protected void onFinishInflate() {
        // Runs after the children are inflated, so the findViewById lookups below can find them.
        super.onFinishInflate();

        hideRadioButton = (RadioButton) findViewById(R.id.hide_indicator);
        hideRadioButton.setOnCheckedChangeListener(checkedChangeListener);
        // The tag ties the button to its mode; the check handler casts it back, and selectMode
        // compares it by identity, which is exact for enum constants.
        hideRadioButton.setTag(TopRowMode.HIDE);
        radioButtons.add(hideRadioButton);

        showNumberRadioButton = (RadioButton) findViewById(R.id.show_number_indicator);
        showNumberRadioButton.setOnCheckedChangeListener(checkedChangeListener);
        showNumberRadioButton.setTag(TopRowMode.SHOW_NUMBER_ROW);
        radioButtons.add(showNumberRadioButton);

        showEmojiRadioButton = (RadioButton) findViewById(R.id.show_emoji_indicator);
        showEmojiRadioButton.setOnCheckedChangeListener(checkedChangeListener);
        showEmojiRadioButton.setTag(TopRowMode.SHOW_EMOJI_ROW);
        radioButtons.add(showEmojiRadioButton);

        previewImage = (ImageView) findViewById(R.id.preview);
        previewImage.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Requires setOnShowCurrentInputMethodListener to have been called before the
                // preview is tapped.
                showCurrentInputMethodListener.onShowCurrentInputMethod();
            }
        });

        customEmojiButton = (Button) findViewById(R.id.custom_top_emoji);
        customEmojiButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, TopEmojiSettingActiviy.class);
                context.startActivity(intent);
            }
        });

        topEmojiIndicator = findViewById(R.id.top_emoji_indicator);
        updateIndicator = findViewById(R.id.update_indicator);

        upgradeButton = (TextView) findViewById(R.id.upgrade_btn);
        upgradeButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, PremiumActivity.class);
                // FLAG_ACTIVITY_NEW_TASK lets startActivity succeed when context is not an
                // Activity.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
            }
        });
    }

    public void setOnTopRowSettingChangedListener(OnTopRowSettingChangedListener listener){
        this.listener = listener;
    }

    private CompoundButton.OnCheckedChangeListener checkedChangeListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            // Unchecked events are ignored, so the setChecked(false) calls below re-enter this
            // listener and return at once instead of looping.
            if (isChecked){
                for (RadioButton radioButton : radioButtons){
                    if (radioButton != buttonView){
                        radioButton.setChecked(false);
                    }
                }

                TopRowMode mode = (TopRowMode) buttonView.getTag();
                // HIDE keeps this default preview; the other two modes replace it.
                int res = R.drawable.normal_keyboard_preview;
                switch (mode){
                    case HIDE:
                        topEmojiIndicator.setVisibility(GONE);
                        updateIndicator.setVisibility(GONE);
                        break;
                    case SHOW_NUMBER_ROW:
                        res = R.drawable.top_row_number_preview;
                        topEmojiIndicator.setVisibility(GONE);
                        updateIndicator.setVisibility(GONE);
                        break;
                    case SHOW_EMOJI_ROW:
                        res = R.drawable.top_row_emoji_preview;
                        topEmojiIndicator.setVisibility(VISIBLE);
                        updateIndicator.setVisibility(GONE);
                        Animation animation = AnimationUtils.loadAnimation(context, R.anim.shake_x_slow);
                        // loadAnimation is guarded so a missing animation only skips the shake.
                        if (animation != null){
                            topEmojiIndicator.startAnimation(animation);
                        }
                        // Choosing the emoji row records pref_top_row_red_dot_hint as true; apply
                        // writes asynchronously.
                        PreferenceManager.getDefaultSharedPreferences(context)
                                .edit().putBoolean("pref_top_row_red_dot_hint", true)
                                .apply();
                        break;
                }
                previewImage.setImageResource(res);
                // Fires for every check, including ones made through selectMode.
                listener.onTopRowSettingChanged(mode);
            }
        }
    };

    /**
     * If the matching radio is already checked, setChecked(true) changes nothing, so no
     * CheckedChange event and no listener call follow.
     */
    public final void selectMode(TopRowMode mode) {
        for (RadioButton radioButton : radioButtons) {
            if (radioButton.getTag() == mode){
                radioButton.setChecked(true);
            }
        }
    }

    public void setOnShowCurrentInputMethodListener(OnShowCurrentInputMethodListener listener){
        showCurrentInputMethodListener = listener;
    }

}
