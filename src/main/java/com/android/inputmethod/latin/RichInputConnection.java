/*
 * Wraps the service's current InputConnection. A commit goes to whichever editor is bound at the
 * moment of the call, while a batch edit is ended on the same connection it began on. Every call
 * does nothing when no editor is bound.
 */
package com.android.inputmethod.latin;

import android.inputmethodservice.InputMethodService;
import android.view.inputmethod.InputConnection;

/**
 * Batch edits and commits on the editor the input method is bound to at the time of each call.
 */
public final class RichInputConnection {
    private final InputMethodService service;
    /**
     * Set by beginBatchEdit and cleared by endBatchEdit. The end of a batch therefore reaches the
     * connection that began it, even if the bound editor changed in between.
     */
    private InputConnection batchConnection;

    public RichInputConnection(InputMethodService service) {
        this.service = service;
    }

    public void beginBatchEdit() {
        batchConnection = service.getCurrentInputConnection();
        if (batchConnection != null) {
            batchConnection.beginBatchEdit();
        }
    }

    public void commitText(CharSequence text, int newCursorPosition) {
        InputConnection ic = service.getCurrentInputConnection();
        if (ic != null) {
            ic.commitText(text, newCursorPosition);
        }
    }

    public void endBatchEdit() {
        if (batchConnection != null) {
            batchConnection.endBatchEdit();
            batchConnection = null;
        }
    }
}
