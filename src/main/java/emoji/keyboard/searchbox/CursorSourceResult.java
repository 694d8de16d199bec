/*
 * Serves as both the result list and the current suggestion. setPosition and moveToNext move the
 * cursor, and every getter reads whichever row the cursor is on, so the values change as it moves.
 * Columns are looked up by name and return null when a column is missing or the cursor is off the
 * rows, which lets one class serve both audio and contact rows. Anything the cursor cannot supply
 * is a fixed null or false. close() closes the cursor, and nothing should be read afterwards.
 */
package emoji.keyboard.searchbox;

import android.content.ComponentName;
import android.content.ContentUris;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.BaseColumns;
import android.provider.ContactsContract.Contacts;
import android.provider.MediaStore;

import emoji.keyboard.searchbox.api.CorpusResult;
import emoji.keyboard.searchbox.api.SearchInfo;
import emoji.keyboard.searchbox.api.Source;
import emoji.keyboard.searchbox.api.SourceResult;

import java.util.Collection;

/**
 * Suggestions read from a provider cursor, which it owns and closes. The first line is the
 * "title" (or "display_name") column, the second the "artist" column, the icon the "photo_uri"
 * column; a row opens its item under the content URI by its "_id".
 */
public class CursorSourceResult implements SourceResult, CorpusResult {

    private final Source source;
    private final String query;
    private final Cursor cursor;
    private final Uri contentUri;

    /**
     * Rows of the media store's audio.
     */
    public CursorSourceResult(Source source, String query, Cursor cursor) {
        // Uses the external audio content URI, so each row's data URI points at that track.
        this(source, query, cursor, MediaStore.Audio.Media.EXTERNAL_CONTENT_URI);
    }

    public CursorSourceResult(Source source, String query, Cursor cursor, Uri contentUri) {
        this.source = source;
        this.query = query;
        this.cursor = cursor;
        this.contentUri = contentUri;
    }

    private String getString(String column) {
        // A null cursor gives index -1, so every string getter returns null.
        int index = (cursor == null) ? -1 : cursor.getColumnIndex(column);
        // Before the first row (position -1, where a fresh cursor starts) or after the last, there
        // is no row, and null is returned instead of calling getString, which would throw there.
        if (index < 0 || cursor.isBeforeFirst() || cursor.isAfterLast()) {
            return null;
        }
        return cursor.getString(index);
    }

    @Override
    public int getCount() {
        return (cursor == null) ? 0 : cursor.getCount();
    }

    @Override
    public String getQuery() {
        return query;
    }

    @Override
    public void setPosition(int position) {
        if (cursor != null) {
            // The false that moveToPosition returns for an out-of-range position is dropped; the
            // getters then return null.
            cursor.moveToPosition(position);
        }
    }

    @Override
    public boolean moveToNext() {
        return cursor != null && cursor.moveToNext();
    }

    @Override
    public int getPosition() {
        return (cursor == null) ? -1 : cursor.getPosition();
    }

    @Override
    public void close() {
        if (cursor != null) {
            cursor.close();
        }
    }

    @Override
    public Collection<String> getKeys() {
        return null;
    }

    @Override
    public Source getSource() {
        return source;
    }

    @Override
    public String getDescriptionText() {
        return null;
    }

    @Override
    public boolean isWebSearch() {
        return false;
    }

    @Override
    public String getShortcutId() {
        return null;
    }

    @Override
    public String getText1() {
        String name = getString(MediaStore.Audio.Media.TITLE);
        // Contact rows have no title column, so they fall back to the display name.
        return (name != null) ? name : getString(Contacts.DISPLAY_NAME);
    }

    @Override
    public String getText2() {
        return getString(MediaStore.Audio.Media.ARTIST);
    }

    @Override
    public String getBody() {
        return null;
    }

    @Override
    public String getIcon1() {
        return getString(Contacts.PHOTO_URI);
    }

    @Override
    public String getIcon2() {
        return null;
    }

    @Override
    public String getIntentAction() {
        return Intent.ACTION_VIEW;
    }

    @Override
    public ComponentName getComponent() {
        return null;
    }

    @Override
    public String getFormat() {
        return null;
    }

    @Override
    public String getDataUri() {
        // Example: an _id of "42" with the audio URI gives that URI with "/42" appended.
        String id = getString(BaseColumns._ID);
        return (id == null) ? null
                : ContentUris.withAppendedId(contentUri, Long.parseLong(id)).toString();
    }

    @Override
    public String getSuggestionQuery() {
        return query;
    }

    @Override
    public String getIntentExtraData() {
        return null;
    }

    @Override
    public boolean isPinned() {
        return false;
    }

    @Override
    public boolean isSuggestionDisabled() {
        return false;
    }

    @Override
    public boolean hasShortcut() {
        return false;
    }

    @Override
    public SearchInfo getSearchInfo() {
        return null;
    }

    /**
     * The parent is the same source that produced this result.
     */
    @Override
    public Source getParentSource() {
        return source;
    }
}
