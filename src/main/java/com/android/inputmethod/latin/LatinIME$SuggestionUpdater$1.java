package com.android.inputmethod.latin;

/**
 * Suggestion callback that only shows the results. It passes false where the other callback passes
 * true.
 */
final class LatinIME$SuggestionUpdater$1
implements Suggest.SuggestionsCallback {
    final LatinIME.SuggestionUpdater updater;

    LatinIME$SuggestionUpdater$1(LatinIME.SuggestionUpdater updater) {
        this.updater = updater;
    }

    @Override
    public final void onSuggestions(SuggestedWords suggestedWords) {
        this.updater.latinIme.mHandler.showSuggestions(suggestedWords, false);
    }
}
