package com.yahoo.mobile.client.share.search.voice;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.yahoo.mobile.client.android.yahoosearchlibrary.R;
import com.yahoo.mobile.client.share.search.interfaces.IImageProcessor;
import com.yahoo.mobile.client.share.search.settings.SearchSettings;
import com.yahoo.mobile.client.share.search.util.ColorUtils;
import com.yahoo.mobile.client.share.search.util.ScreenshotUtils;
import com.yahoo.mobile.client.share.search.util.TypefaceUtils;

/**
 * This dialog displays an interactive view while
 * speech recognition is in progress.
 */
public class VoiceDialog extends DialogFragment implements View.OnClickListener {

    /**
     * Tag string, equal to the class's simple name.
     */
    public static final String TAG = VoiceDialog.class.getSimpleName();
    
    /**
     * Interface for dialogs to receive event callbacks
     */
    public interface VoiceDialogListener {
        void onDialogDismissed();
        void onMicrophonePressed();
    }

    /**
     * Interface for a component to take a screenshot of its view if necessary
     */
    public interface ScreenshotListener {
        /**
         * @return a freshly-retrieved Bitmap screenshot of the main view
         */
        Bitmap takeScreenshot();
    }

    // Notified when the dialog is dismissed or the microphone is pressed
    private VoiceDialogListener listener;
    
    // This component takes a screenshot of the main view
    private ScreenshotListener screenshotListener;

    // The Activity from which this Dialog was launched
    private Context context;
    
    private RelativeLayout dialogLayout;
    private TextView microphoneButton;
    private View cancelButton;
    private String statusText;

    private ImageView backgroundView;

    // The animated circle showing the volume level
    private AnimatedCircleView circleView;

    private View rootView;

    /**
     * @param context   The Activity from which this Dialog was launched.
     * @param listener  Listener receiving the dismiss and microphone callbacks.
     */
    @SuppressLint("ValidFragment")
    public VoiceDialog(final Context context, VoiceDialogListener listener) {
        // The context must be an Activity: both the screenshot below and onPause cast it to
        // Activity.
        this.context = context;
        this.screenshotListener = new ScreenshotListener() {
            @Override
            public Bitmap takeScreenshot() {
            	return ScreenshotUtils.takeScreenshot((Activity) context);
            }
        };
        
        this.listener = listener;

        // Untitled, translucent dialog so the blurred screenshot behind it reads as an overlay.
        setStyle(DialogFragment.STYLE_NO_TITLE, 
                android.R.style.Theme_Translucent_NoTitleBar);
    }

    /**
     * Instances built this way have no context or listener.
     */
    public VoiceDialog() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Don't restore the saved state, and if this Dialog is resumed, destroy it
        if (savedInstanceState != null) {
            if (isResumed()) {
                dismiss();
            }

            return null;
        }

        rootView = inflater.inflate(R.layout.yssdk_listening, container, false);
        
        microphoneButton = (TextView) rootView.findViewById(R.id.microphone);
        microphoneButton.setText(getString(R.string.yssdk_mic_icon));
        microphoneButton.setTypeface(TypefaceUtils.getIconTypeface(context));
        microphoneButton.setOnClickListener(this);
        cancelButton = rootView.findViewById(R.id.cancel_button);
        cancelButton.setClickable(true);
        cancelButton.setOnClickListener(this);

        // Primary is translucent white, secondary is white.
        ColorUtils.ThemeColor themeColor = new ColorUtils.ThemeColor(getResources().getColor(R.color.translucent_white), getResources().getColor(R.color.white));
        View[] colorChangeWidgetList = new View[]{cancelButton};
        // Because l is 0, only index 0 is visited. Adding widgets to the array also requires
        // raising l.
        for (int i = 0, l = 0; i <= l; i++) {
            View v = colorChangeWidgetList[i];
            if (v == null) {
                continue;
            } else if (v instanceof  Button) {
                Button b = (Button) v;
                // Assumes the button background is a StateListDrawable whose states 0 and 1 are
                // GradientDrawables. mutate() keeps the recolouring from reaching other views that
                // share the same drawable state.
                StateListDrawable states = (StateListDrawable) b.getBackground();
                states.selectDrawable(0);
                ((GradientDrawable) states.getCurrent().mutate()).setColor(themeColor.primaryColor);
                states.selectDrawable(1);
                ((GradientDrawable) states.getCurrent().mutate()).setColor(themeColor.secondaryColor);
            } else if (v instanceof TextView) {
                TextView t = (TextView) v;
                t.setTextColor(themeColor.primaryColor);
            }
        }

        dialogLayout = (RelativeLayout) rootView.findViewById(R.id.listening_dialog);
        backgroundView = (ImageView) rootView.findViewById(R.id.voice_background);
        // ARGB with alpha 0xfb (251 of 255): almost opaque white. This stays the background
        // whenever no blurred image is set below.
        backgroundView.setBackgroundColor(0xfbffffff);

        // Blur runs only when enabled and on Honeycomb or later. A missing processor, screenshot
        // or blur result leaves the plain background.
        if (SearchSettings.isBlurEnabled()
            && android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {

            IImageProcessor imageProcessor = SearchSettings.getPlugins().getImageProcessor();

            if (imageProcessor != null) {
                Bitmap screenshot = this.screenshotListener.takeScreenshot();
                if (screenshot != null) {
                    // Sizes passed are a sixth of each dimension, e.g. a 1080x1920 screenshot
                    // gives 180x320.
                    Bitmap blurredScreenshot = imageProcessor.blur(screenshot, 14, screenshot.getWidth() / 6, screenshot.getHeight() / 6, true);
                    if (blurredScreenshot != null) {
                        BitmapDrawable background = new BitmapDrawable(getResources(), blurredScreenshot);
                        backgroundView.setImageDrawable(background);
                    }
                }
            }
        }

        // setStatusText needs rootView, so it must come after the inflate above.
        setStatusText(getResources().getString(R.string.yssdk_initializing));
        showCircleView();

        return rootView;
    }

    @Override
    public void onStart() {
        super.onStart();
        
        // getDialog() is null when the fragment is not shown as a dialog.
        if (getDialog() != null) {
            getDialog().getWindow().setWindowAnimations(R.style.DialogAnimationFade);
        }
    }

    /**
     * Adds the animated circle view
     */
    public final void showCircleView() {
	    // The circle starts invisible until setVolumeLevel first reports a level.
	    circleView = new AnimatedCircleView(context);
	    circleView.setVisibility(View.INVISIBLE);
	    
        // Before onCreateView, dialogLayout is null and the circle is created but not attached.
        if (dialogLayout != null) {
            dialogLayout.addView(circleView);
            // The circle is added last, so the microphone is raised to stay above it and keep
            // receiving clicks.
            microphoneButton.bringToFront();
        }
    }

    /**
     * Set the status message of the dialog
     * @param str
     */
    public final void setStatusText(String str) {
        this.statusText = str;
        // Valid only after onCreateView has set rootView.
        TextView statusTextView = ((TextView) rootView.findViewById(
                R.id.text_listeningStatus));

        if(statusTextView != null) {
            statusTextView.setText(str);
        }
    }
    
    public final void removeCircleView() {
        ((RelativeLayout) rootView.findViewById(R.id.listening_dialog))
        .removeView(circleView);
        // After this, setVolumeLevel does nothing until showCircleView runs again.
        circleView = null;
    }
    
    /**
     * Shows the animated circle and updates it to the given volume level
     * @param ratio
     *      the volume level, truncated to an int
     */
    public final void setVolumeLevel(float ratio) {
        if (circleView != null) {
            circleView.setVisibility(View.VISIBLE);
            // The fraction is dropped: 3.9 becomes 3.
            circleView.setAmplitude((int) ratio);
        }
    }

    /**
     * Disable microphone key
     */
    public final void disableMicrophone() {
        microphoneButton.setEnabled(false);
    }

    /**
     * Enable microphone key
     */
    public final void enableMicrophone() {
        microphoneButton.setEnabled(true);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onClick(View v) {
        // Cancel button
        if (v == cancelButton) {
            dismiss();
        }
        else if (v == microphoneButton) {
            // The microphone only forwards the press; the dialog stays open.
            listener.onMicrophonePressed();
        }
    }

    /**
     * The Dialog was paused for some reason, so destroy it
     */
    @Override
    public void onPause() {
        // Hands the volume keys back to the ringer stream before the dialog goes away.
        if (context != null) {
        	((Activity) context).setVolumeControlStream(AudioManager.STREAM_RING);
        }
        // A paused dialog is always closed rather than left to resume.
        dismiss();

        super.onPause();
    }
    
    /**
     * Notifies the listener, and dismisses the dialog only if it is resumed
     */
    @Override
    public void dismiss() {
        // The listener hears every call, even when the dialog is not closed. A cancel click
        // followed by onPause may notify it twice. A dialog recreated by the system has none.
        if (listener != null) {
            listener.onDialogDismissed();
        }
        if (isResumed()) {
            super.dismiss();
        }
    }
}
