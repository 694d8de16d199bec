/*
 * Ends the updater's current update, then shows the words as finished.
 */
package com.android.inputmethod.latin;

final class FinishingSuggestionsCallback
implements Suggest.SuggestionsCallback {
    final LatinIME.SuggestionUpdater updater;

    FinishingSuggestionsCallback(LatinIME.SuggestionUpdater updater) {
        this.updater = updater;
    }

    @Override
    public final void onSuggestions(SuggestedWords suggestedWords) {
        // The update is finished before the suggestions are shown. Then message 6, carrying the
        // same suggestions, is queued on the handler.
        LatinIME.SuggestionUpdater.finishUpdate(this.updater);
        // Both this call and message 6 end in showSuggestions(words, true); the message repeats it
        // later from the main looper's queue.
        this.updater.latinIme.mHandler.showSuggestions(suggestedWords, true);
        this.updater.latinIme.mHandler.obtainMessage(6, suggestedWords).sendToTarget();
    }
}
