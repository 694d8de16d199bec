/*
 * Guides the user through enabling and then selecting this input method, with both steps done in
 * system windows outside this activity. Because of that, the state is checked again on every
 * resume and every regain of focus. refreshSteps() is the single decision point: it finishes the
 * activity, or shows the preview, once both steps are true, and otherwise enables exactly one of
 * the two buttons. In preview mode the dialog's dismissal is what finishes the activity.
 * showPreview() refuses to build a second dialog when later checks find both steps done again.
 */
package emoji.keyboard.emoticonkeyboard.kbd;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v7.app.AppCompatActivity;
import android.view.Gravity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.android.inputmethod.latin.kkuirearch.utils.PreferenceHelper;
import com.android.inputmethod.latin.kkuirearch.utils.ShowKeyboardRunnable;
import com.android.inputmethod.latin.kkuirearch.utils.ThemePreviewCallback;
import com.android.inputmethod.latin.kkuirearch.views.materialdialogs.MaterialDialog;
import com.android.inputmethod.latin.setup.SetupActivity;

import emoji.keyboard.emoticonkeyboard.R;

/**
 * The two steps that make this keyboard usable: enable it in the system's keyboard settings,
 * then pick it as the current keyboard. Each step's button is active in turn; when both are done
 * the dialog closes with RESULT_OK, or, when the extra startPreviewComponent is "Preview", shows
 * the keyboard preview first and closes with it.
 */
public class KeyboardSetupDialogActivity extends AppCompatActivity implements View.OnClickListener {
    private InputMethodManager mInputMethodManager;
    private View mEnableButton;
    private View mSelectButton;
    /**
     * Stays non-null once the preview is built, which is how later refreshes know not to open
     * another one.
     */
    private MaterialDialog mPreviewDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_keyboard_setup_dialog);
        mInputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        mEnableButton = findViewById(R.id.setup_enable);
        mSelectButton = findViewById(R.id.setup_select);
        mEnableButton.setOnClickListener(this);
        mSelectButton.setOnClickListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        refreshSteps();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // The input method picker is a window over this one: its choice shows when focus returns.
        if (hasFocus) {
            refreshSteps();
        }
    }

    private void refreshSteps() {
        boolean enabled = SetupActivity.isImeEnabled(this, mInputMethodManager);
        if (enabled && SetupActivity.isImeSelected(this, mInputMethodManager)) {
            // The result is set before either finishing or showing the preview, so the caller sees
            // RESULT_OK on both paths.
            setResult(Activity.RESULT_OK);
            if ("Preview".equals(getIntent().getStringExtra("startPreviewComponent"))) {
                showPreview();
            } else {
                finish();
            }
            return;
        }
        // Example: enabled but not selected disables the enable button and enables the select
        // button; neither step done gives the reverse.
        mEnableButton.setEnabled(!enabled);
        mSelectButton.setEnabled(enabled);
    }

    private void showPreview() {
        if (mPreviewDialog != null) {
            return;
        }
        PreferenceHelper helper = PreferenceHelper.getInstance(this);
        mPreviewDialog = new MaterialDialog.MaterialDialogBuilder(this).title(R.string.keyboard_theme_preview)
                .customView(R.layout.text_in_preview_dialog).positiveText(R.string.dialog_ok).applyDefaults()
                .callback(new ThemePreviewCallback(helper, this, mInputMethodManager)).build();
        // Anchoring the dialog to the top keeps it clear of the bottom of the screen, where an
        // input method appears.
        mPreviewDialog.getWindow().getAttributes().gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
        mPreviewDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                // On the preview path this dismissal is the only place the activity finishes,
                // whether the OK button or something else closed the dialog.
                finish();
            }
        });
        mPreviewDialog.show();
        EditText editText = (EditText) mPreviewDialog.customView;
        // Posted to the edit text's queue 100 ms after show() returns, rather than run at once.
        editText.postDelayed(new ShowKeyboardRunnable(helper, mPreviewDialog, mInputMethodManager, editText), 100);
    }

    @Override
    public void onClick(View v) {
        if (v == mEnableButton) {
            // Any other click must come from the select button, since only these two views get
            // this listener. The picker is a system window, and its choice is picked up by
            // refreshSteps when focus returns.
            startActivity(new Intent(Settings.ACTION_INPUT_METHOD_SETTINGS));
        } else {
            mInputMethodManager.showInputMethodPicker();
        }
    }
}
