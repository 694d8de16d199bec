/*
 * Builds an AlertDialog whose view is a vertical column: a colour panel on top, then a label and
 * four sliders for alpha, red, green and blue. Every slider change builds a new ARGB colour from
 * all four sliders and sets it on the panel, which stores it for getColor. The panel must hold the
 * starting colour before the slider view is built, since the sliders read their start values from
 * it.
 */
package emoji.keyboard.emoticonkeyboard.extras;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

/**
 * A dialog that picks an ARGB colour with one slider a channel (alpha shown on request), and
 * shows it in colorView, where its buttons' listeners read it.
 */
public class ColorPickerDialog extends AlertDialog {
    public final ColorPickerView colorPicker;
    public final ColorPanelView colorView;

    public ColorPickerDialog(Context context, int color) {
        super(context);
        colorView = new ColorPanelView(context);
        colorView.setColor(color);
        colorPicker = new ColorPickerView(context, colorView);
        // Inserted at index 0 so the panel, 120 px tall, sits above the label and sliders.
        colorPicker.addView(colorView, 0, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 120));
        setView(colorPicker);
    }

    /** Shows a colour. */
    public static class ColorPanelView extends View {
        private int color;

        public ColorPanelView(Context context) {
            super(context);
        }

        public int getColor() {
            return color;
        }

        public void setColor(int color) {
            this.color = color;
            // getColor returns this field; the background only displays it.
            setBackgroundColor(color);
        }
    }

    /** Sliders for alpha, red, green and blue, which set the colour of its panel. */
    public static class ColorPickerView extends LinearLayout implements SeekBar.OnSeekBarChangeListener {
        private final ColorPanelView panel;
        private final SeekBar[] channels = new SeekBar[4];
        private final TextView alphaLabel;

        ColorPickerView(Context context, ColorPanelView panel) {
            super(context);
            this.panel = panel;
            setOrientation(VERTICAL);
            setPadding(32, 32, 32, 32);
            int color = panel.getColor();
            // The order matches the sliders and the arguments of Color.argb: a start colour of
            // 0x80FF0000 gives 128, 255, 0, 0.
            int[] values = {Color.alpha(color), Color.red(color), Color.green(color), Color.blue(color)};
            alphaLabel = new TextView(context);
            alphaLabel.setVisibility(GONE);
            addView(alphaLabel);
            for (int i = 0; i < channels.length; i++) {
                channels[i] = new SeekBar(context);
                channels[i].setMax(255);
                // The listener is set after the progress, so no change callback runs while the
                // later sliders in the array are still null.
                channels[i].setProgress(values[i]);
                channels[i].setOnSeekBarChangeListener(this);
                addView(channels[i]);
            }
            // The hidden alpha slider still holds the start alpha, so colours built while it is
            // hidden keep that alpha.
            channels[0].setVisibility(GONE);
        }

        public void setAlphaSliderVisible(boolean visible) {
            channels[0].setVisibility(visible ? VISIBLE : GONE);
            alphaLabel.setVisibility(visible ? VISIBLE : GONE);
        }

        public void setAlphaSliderText(String text) {
            alphaLabel.setText(text);
        }

        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            panel.setColor(Color.argb(channels[0].getProgress(), channels[1].getProgress(),
                    channels[2].getProgress(), channels[3].getProgress()));
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
        }
    }
}
