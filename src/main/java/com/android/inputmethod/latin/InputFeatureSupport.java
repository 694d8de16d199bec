/*
 * A process-wide singleton wrapping InputMethodManager. Until init runs, imm is null, so voice
 * support reads false and the subtype null. LatinIME.onCreate calls init, and calling it again
 * replaces the manager.
 */
package com.android.inputmethod.latin;

import android.content.Context;
import android.view.inputmethod.InputMethodInfo;
import android.view.inputmethod.InputMethodManager;
import android.view.inputmethod.InputMethodSubtype;

/**
 * Knows the input method's current subtype and voice input, once the app or the service has handed
 * in its context.
 */
public final class InputFeatureSupport {
    /**
     * Created when the class loads, so getInstance never returns null.
     */
    private static final InputFeatureSupport instance = new InputFeatureSupport();
    private InputMethodManager imm;

    public static InputFeatureSupport getInstance() {
        return instance;
    }

    public static void init(Context context) {
        instance.imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
    }

    /** True when an enabled input method offers voice input, which the top bar's mic hands over to. */
    public boolean isVoiceInputSupported() {
        if (imm == null) {
            return false;
        }
        for (InputMethodInfo info : imm.getEnabledInputMethodList()) {
            // Passing true also includes implicitly enabled subtypes, so a voice subtype the user
            // never picked explicitly still counts.
            for (InputMethodSubtype subtype : imm.getEnabledInputMethodSubtypeList(info, true)) {
                if ("voice".equals(subtype.getMode())) {
                    return true;
                }
            }
        }
        return false;
    }

    /** Null before the service starts, or when the system reports no subtype. */
    public InputMethodSubtype getCurrentSubtype() {
        return imm == null ? null : imm.getCurrentInputMethodSubtype();
    }
}
