/*
 * Declares the callback through which a list of suggested words is delivered.
 */
package com.android.inputmethod.latin;

public final class Suggest {
    public interface SuggestionsCallback {
        void onSuggestions(SuggestedWords suggestedWords);
    }
}
