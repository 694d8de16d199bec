/*
 * A checked exception whose only content is the message given.
 */
package com.android.inputmethod.latin.makedict;

public final class UnsupportedFormatException extends Exception {
    public UnsupportedFormatException(String message) {
        super(message);
    }
}
