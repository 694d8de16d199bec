/*
 * Presents a list of SmsEntry objects both as a source result and as a suggestion cursor. The
 * position starts before the first entry and is moved by moveToNext and setPosition. Each per-row
 * getter reads the entry at that position through currentEntry and yields null when the position
 * is out of range. The title comes from the contact name or the address, the second line from the
 * message body, and the data URI from the address. The remaining getters return the query, the
 * source, or fixed null and false values.
 */
package emoji.keyboard.searchbox.sources.sms;

import android.content.ComponentName;
import android.net.Uri;

import emoji.keyboard.searchbox.api.SearchInfo;
import emoji.keyboard.searchbox.api.Source;
import emoji.keyboard.searchbox.api.SourceResult;
import emoji.keyboard.searchbox.api.SuggestionCursor;

import java.util.Collection;
import java.util.List;

public class SmsResultCursor implements SourceResult, SuggestionCursor {
    private static final String TAG = SmsResultCursor.class.getSimpleName();
    private final Source source;
    private final String query;
    /**
     * Starts before the first entry, so the first moveToNext steps onto it.
     */
    private int position = -1;
    private final List<SmsEntry> entries;
    
    /**
     * Keeps the list by reference without copying, so close also clears the caller's list.
     */
    public SmsResultCursor(Source source, String query, List<SmsEntry> entries) {
        this.source = source;
        this.query = query;
        this.entries = entries;
    }

    @Override
    public int getCount() {
        return entries.size();
    }

    @Override
    public String getQuery() {
        return query;
    }

    @Override
    public void setPosition(int newPosition) {
        // No range check; an out-of-range value makes the row getters return null, and getIcon1
        // its fallback string.
        position = newPosition;
    }

    @Override
    public boolean moveToNext() {
        // Increments first: from -1 with two entries, successive calls return true, true, false
        // and leave position at 2, and later calls keep raising it.
        return ++position < entries.size();
    }

    @Override
    public int getPosition() {
        return position;
    }

    @Override
    public void close() {
        // Afterwards getCount is 0 and every row getter finds no current entry.
        entries.clear();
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
        // Prefers the contact display name and falls back to the raw address when the contact
        // lookup found no name.
        String contactName = null;
        if (currentEntry()!=null) {
            if (currentEntry().displayName != null) {
                contactName = currentEntry().displayName;
            } else {
                contactName = currentEntry().address;
            }
        }
        return contactName;
    }

    @Override
    public String getText2() {
        return currentEntry()!=null? currentEntry().body : null;
    }

    @Override
    public String getBody() {
        return null;
    }

    @Override
    public String getIcon1() {
        // Falls back to a bundled drawable resource id when the contact has no photo
        return currentEntry()!=null&&currentEntry().photoUri!=null?currentEntry().photoUri : "2130838052";
    }

    /**
     * Set per message type by SmsSuggestClient, and null for types other than inbox and sent.
     */
    @Override
    public String getIcon2() {
        return currentEntry() != null ? currentEntry().iconRes : null;
    }

    @Override
    public String getIntentAction() {
        return currentEntry()!=null? currentEntry().intentAction : null;
    }

    @Override
    public ComponentName getComponent() {
        // Read from the source on each call, so it is the same for every row.
        return source.getComponentName();
    }

    @Override
    public String getFormat() {
        return null;
    }

    @Override
    public String getDataUri() {
        // Yields smsto: followed by the address; a null address gives smsto:null.
        return currentEntry() != null ? Uri.parse("smsto:" + currentEntry().address).toString() : null;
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

    @Override
    public Source getParentSource() {
        return source;
    }

    /**
     * Returns null when the position is before the start or at or past the end.
     */
    private SmsEntry currentEntry() {
        if (position >= 0 && position < entries.size()) {
            return entries.get(position);
        }
        return null;
    }

}
