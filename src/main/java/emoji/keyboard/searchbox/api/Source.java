/*
 * Contract every suggestion source meets: identity and keys, display data, enablement and ranking,
 * and three query entry points. SearchBoxManager uses only isSearchEnabled, getQueryThreshold and
 * querySuggestions.
 */
package emoji.keyboard.searchbox.api;

import android.content.ComponentName;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;

import emoji.keyboard.searchbox.SearchConfig;

/**
 * A searchable source of suggestions, such as the messages or the music on the device.
 */
public interface Source {

    Source getRoot();

    String getSourceId();

    boolean isEnabledByDefault();

    String getSourceKey();

    /**
     * Shortest query, in characters, that the source is asked about.
     */
    int getQueryThreshold();

    Drawable getIcon();

    Uri getIconUri();

    boolean isActive(int mode);

    /**
     * SearchBoxManager asks a source only while this is true and the query is at least
     * getQueryThreshold characters long, so a threshold of 2 skips one-letter queries.
     */
    boolean isSearchEnabled();

    ComponentName getComponentName();

    CharSequence getLabel();

    CharSequence getHint();

    boolean isWebResult();

    boolean isLocal();

    int getRankingWeight(SearchConfig config);

    Intent getDefaultIntent(Bundle appData);

    String getSourceType();

    String getIntentAction();

    SourceResult query(String query, int maxResults);

    SuggestionCursor queryRefine(String query, String extra);

    SuggestionCursor querySuggestions(String query, int maxResults, boolean isWebQuery);
}
