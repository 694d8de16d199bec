package com.android.inputmethod.latin;

import android.content.Context;
import android.view.inputmethod.InputMethodManager;
import android.view.inputmethod.InputMethodSubtype;

/**
 * Knows the input method's current subtype, once the service has handed in its context.
 */
public final class InputFeatureSupport {
    private static final InputFeatureSupport instance = new InputFeatureSupport();
    private InputMethodManager imm;

    public static InputFeatureSupport getInstance() {
        return instance;
    }

    static void init(Context context) {
        instance.imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
    }

    /** Null before the service starts, or when the system reports no subtype. */
    public InputMethodSubtype getCurrentSubtype() {
        return imm == null ? null : imm.getCurrentInputMethodSubtype();
    }
}
