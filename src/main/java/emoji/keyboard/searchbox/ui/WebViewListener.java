/*
 * Single callback that hands a listener the trending view whose keywords changed.
 */
package emoji.keyboard.searchbox.ui;

import emoji.keyboard.searchbox.ui.trending.TrendingSearchView;

/**
 * Told when the trending view shows new keywords.
 */
public interface WebViewListener {

    void onTrendingViewChanged(TrendingSearchView view);
}
