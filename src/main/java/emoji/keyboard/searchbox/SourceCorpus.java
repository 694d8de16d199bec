/*
 * Base for a searchable body of items tied to a parent source. Subclasses decide whether the
 * corpus is on, how it is labelled, and what querySuggestions returns. queryContacts gives them a
 * shared contacts lookup through the context's ContentResolver, and its result is attributed to
 * the parent source.
 */
package emoji.keyboard.searchbox;

import android.content.Context;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.provider.ContactsContract.Contacts;

import emoji.keyboard.searchbox.api.CorpusResult;
import emoji.keyboard.searchbox.api.Source;
import emoji.keyboard.searchbox.api.SuggestionCursor;

/**
 * A body of searchable items on top of a parent source.
 */
public abstract class SourceCorpus {

    private final Context context;
    protected final SearchConfig config;
    protected final Source source;

    public SourceCorpus(Context context, SearchConfig config, Source parentSource) {
        this.context = context;
        this.config = config;
        this.source = parentSource;
    }

    public Context getContext() {
        return context;
    }

    public abstract boolean isCorpusEnabled();

    public abstract SuggestionCursor querySuggestions(String query, int maxResults, boolean isWebQuery);

    public abstract CharSequence getLabel();

    public abstract Drawable getIcon();

    public abstract String getSourceType();

    public abstract CharSequence getDescription();

    /**
     * The contacts whose name contains the query, in name order.
     */
    public CorpusResult queryContacts(String query, int maxResults, boolean isWebQuery) {
        // The query is wrapped as "%query%" in a LIKE argument, so "an" matches any display name
        // that contains it, and a % or _ the user types acts as a wildcard. Without the contacts
        // permission, the resolver throws SecurityException.
        Cursor cursor = context.getContentResolver().query(Contacts.CONTENT_URI,
                new String[] {Contacts._ID, Contacts.DISPLAY_NAME, Contacts.PHOTO_URI},
                Contacts.DISPLAY_NAME + " LIKE ?", new String[] {"%" + query + "%"}, Contacts.DISPLAY_NAME);
        return new CursorSourceResult(source, query, cursor, Contacts.CONTENT_URI);
    }
}
