/*
 * Holds the context, main-thread handler and promoter for its subclasses, and fixes the Source
 * answers they all share: each client is its own root, reacts from the first typed character, and
 * is always active and searchable. Subclasses add only their package and icon.
 */
package emoji.keyboard.searchbox;

import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.speech.RecognizerIntent;

import emoji.keyboard.searchbox.api.Source;
import emoji.keyboard.searchbox.promoter.Promoter;

/**
 * Base of the sources on the device: each one answers a query with its own suggestions.
 */
public abstract class BaseSuggestClient implements Source {

    protected final Context context;
    protected final Handler uiThreadHandler;
    protected final Promoter promoter;

    public BaseSuggestClient(Context context, Handler uiThreadHandler, Promoter promoter) {
        this.context = context;
        this.uiThreadHandler = uiThreadHandler;
        this.promoter = promoter;
    }

    protected abstract String getSourcePackage();

    protected abstract int getIconResId();

    /**
     * Intent of a spoken web search carrying the search data of the app.
     */
    protected Intent createVoiceWebSearchIntent(Bundle appSearchData) {
        // Example: with null appSearchData the intent carries only the web-search language-model
        // extra; otherwise the bundle is also attached under SearchManager.APP_DATA.
        Intent intent = new Intent(RecognizerIntent.ACTION_WEB_SEARCH);
        intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_WEB_SEARCH);
        if (appSearchData != null) {
            intent.putExtra(SearchManager.APP_DATA, appSearchData);
        }
        return intent;
    }

    @Override
    public Source getRoot() {
        return this;
    }

    @Override
    public int getQueryThreshold() {
        // A threshold of 1 means any query of one character or more reaches this source.
        return 1;
    }

    @Override
    public boolean isActive(int mode) {
        return true;
    }

    @Override
    public boolean isSearchEnabled() {
        return true;
    }
}
