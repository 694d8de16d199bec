/*
 * Search text field with helpers that show or hide the soft keyboard through the system
 * InputMethodManager.
 */
package emoji.keyboard.searchbox.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

/**
 * The box the user types a search into.
 */
public class QueryTextView extends EditText {

    public QueryTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void showInputMethod() {
        // Focus comes first because the input method is shown for the focused view.
        requestFocus();
        getInputMethodManager().showSoftInput(this, 0);
    }

    public void hideInputMethod() {
        getInputMethodManager().hideSoftInputFromWindow(getWindowToken(), 0);
    }

    private InputMethodManager getInputMethodManager() {
        return (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
    }
}
