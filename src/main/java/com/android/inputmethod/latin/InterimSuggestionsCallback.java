/*
 * Shows interim suggestions as unfinished; unlike FinishingSuggestionsCallback, it leaves the
 * updater's updating flag set and queues no message.
 */
package com.android.inputmethod.latin;

/**
 * Suggestion callback that only shows the results. It passes false where the other callback passes
 * true.
 */
final class InterimSuggestionsCallback
implements Suggest.SuggestionsCallback {
    final LatinIME.SuggestionUpdater updater;

    InterimSuggestionsCallback(LatinIME.SuggestionUpdater updater) {
        this.updater = updater;
    }

    @Override
    public final void onSuggestions(SuggestedWords suggestedWords) {
        this.updater.latinIme.mHandler.showSuggestions(suggestedWords, false);
    }
}
