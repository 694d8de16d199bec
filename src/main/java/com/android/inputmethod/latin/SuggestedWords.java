/*
 * Wraps a list of suggested words, keeping the caller's list itself rather than a copy.
 */
package com.android.inputmethod.latin;

import java.util.ArrayList;

public final class SuggestedWords {
    public final ArrayList<String> words;

    public SuggestedWords(ArrayList<String> words) {
        this.words = words;
    }
}
