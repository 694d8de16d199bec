/*
 * Cursor-style access to one source's suggestion rows. A caller moves the position with
 * setPosition or moveToNext, and each getter reads the row at that position. Whoever holds a
 * cursor must close it: SearchBoxManager closes empty ones at once and published ones when the
 * next result replaces them.
 */
package emoji.keyboard.searchbox.api;

import android.content.ComponentName;

import java.util.Collection;

/**
 * Rows of suggestions from one source, read at the current position. A row is opened with its
 * intent action, data URI and component.
 */
public interface SuggestionCursor {

    int getCount();

    String getQuery();

    void setPosition(int position);

    boolean moveToNext();

    int getPosition();

    /**
     * Rows must not be read after this. A published cursor is closed as soon as the next query's
     * result is published.
     */
    void close();

    Collection<String> getKeys();

    Source getSource();

    String getDescriptionText();

    boolean isWebSearch();

    String getShortcutId();

    /**
     * First text line of the row.
     */
    String getText1();

    /**
     * Second text line of the row.
     */
    String getText2();

    String getBody();

    /**
     * Icon of the row: a content URI or a drawable resource id in decimal.
     */
    String getIcon1();

    /**
     * Small icon of the row's kind, a drawable resource id in decimal, or null.
     */
    String getIcon2();

    String getIntentAction();

    ComponentName getComponent();

    String getFormat();

    String getDataUri();

    String getSuggestionQuery();

    String getIntentExtraData();

    boolean isPinned();

    boolean isSuggestionDisabled();

    boolean hasShortcut();

    SearchInfo getSearchInfo();

    Source getParentSource();
}
