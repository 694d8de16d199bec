/*
 * Builds the dialog's text and seek bar in code, fills them from the ValueProxy when the dialog
 * binds, and keeps the text in step as the bar moves. All three buttons route to onClick here,
 * which writes through the proxy and then rereads it for the summary.
 */
package com.android.inputmethod.latin.settings;

import android.content.Context;
import android.content.DialogInterface;
import android.preference.DialogPreference;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import emoji.keyboard.emoticonkeyboard.R;

/**
 * A preference whose dialog sets a value 0..android:max with a seek bar. Storing, reading,
 * previewing and the value's text are left to its ValueProxy. OK stores the value; the neutral
 * button restores the default.
 */
public final class SeekBarDialogPreference extends DialogPreference implements SeekBar.OnSeekBarChangeListener {
    public interface ValueProxy {
        void writeValue(int value, String key);

        void writeDefaultValue(String key);

        int readValue();

        int readDefaultValue();

        void feedbackValue(int value);

        String getValueText(int value);
    }

    private final int maxValue;
    private ValueProxy valueProxy;
    private SeekBar seekBar;
    private TextView valueView;

    public SeekBarDialogPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The android namespace's max attribute sets the bar's top value; it is 100 when the
        // layout leaves it out.
        maxValue = attrs.getAttributeIntValue("http://schemas.android.com/apk/res/android", "max", 100);
    }

    /**
     * Must be called before the dialog opens, since every other method uses the proxy without a
     * check; it also sets the summary from the stored value.
     */
    public void setInterface(ValueProxy proxy) {
        valueProxy = proxy;
        setSummary(proxy.getValueText(proxy.readValue()));
    }

    @Override
    protected View onCreateDialogView() {
        LinearLayout layout = new LinearLayout(getContext());
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setPadding(32, 32, 32, 32);
        valueView = new TextView(getContext());
        valueView.setGravity(Gravity.CENTER);
        seekBar = new SeekBar(getContext());
        seekBar.setMax(maxValue);
        layout.addView(valueView);
        layout.addView(seekBar);
        return layout;
    }

    @Override
    protected void onBindDialogView(View view) {
        super.onBindDialogView(view);
        int value = valueProxy.readValue();
        // A negative stored value counts as unset and the default is used instead, raised to 0
        // when it is negative too: stored -1 with default -1 gives 0.
        if (value < 0) {
            value = Math.max(valueProxy.readDefaultValue(), 0);
        }
        seekBar.setProgress(value);
        valueView.setText(valueProxy.getValueText(value));
        // The listener is attached after the first setProgress, so the text above is set directly.
        seekBar.setOnSeekBarChangeListener(this);
    }

    @Override
    protected void onPrepareDialogBuilder(android.app.AlertDialog.Builder builder) {
        builder.setPositiveButton(android.R.string.ok, this)
                .setNegativeButton(android.R.string.cancel, this)
                .setNeutralButton(R.string.button_default, this);
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // The superclass records which button closed the dialog before any value is written.
        super.onClick(dialog, which);
        String key = getKey();
        if (which == DialogInterface.BUTTON_POSITIVE) {
            valueProxy.writeValue(seekBar.getProgress(), key);
        } else if (which == DialogInterface.BUTTON_NEUTRAL) {
            valueProxy.writeDefaultValue(key);
        } else {
            // Cancel leaves both the stored value and the summary untouched.
            return;
        }
        // The summary is reread from the proxy, so it shows what was stored rather than what the
        // bar showed.
        setSummary(valueProxy.getValueText(valueProxy.readValue()));
    }

    @Override
    public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
        valueView.setText(valueProxy.getValueText(progress));
    }

    @Override
    public void onStartTrackingTouch(SeekBar bar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar bar) {
        // Feedback plays once per release, not at every step of the drag.
        valueProxy.feedbackValue(bar.getProgress());
    }
}
