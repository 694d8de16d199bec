package emoji.keyboard.emoticonkeyboard.kbd;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.android.inputmethod.latin.setup.SetupActivity;

import emoji.keyboard.emoticonkeyboard.R;

/**
 * The two steps that make this keyboard usable: enable it in the system's keyboard settings,
 * then pick it as the current keyboard. Each step's button is active in turn; when both are done
 * the dialog closes with RESULT_OK.
 */
public class KeyboardSetupDialogActivity extends AppCompatActivity implements View.OnClickListener {
    private InputMethodManager mInputMethodManager;
    private View mEnableButton;
    private View mSelectButton;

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
            setResult(Activity.RESULT_OK);
            finish();
            return;
        }
        mEnableButton.setEnabled(!enabled);
        mSelectButton.setEnabled(enabled);
    }

    @Override
    public void onClick(View v) {
        if (v == mEnableButton) {
            startActivity(new Intent(Settings.ACTION_INPUT_METHOD_SETTINGS));
        } else {
            mInputMethodManager.showInputMethodPicker();
        }
    }
}
