/*
 * Contacts corpus over SourceCorpus that reports itself enabled only when it wraps a source and
 * that source is local. Both queryContacts and querySuggestions go to the parent's contact query,
 * and the label, description and icon come from app resources.
 */
package emoji.keyboard.searchbox.sources.sms;

import android.content.Context;
import android.graphics.drawable.Drawable;

import emoji.keyboard.emoticonkeyboard.R;
import emoji.keyboard.searchbox.SearchConfig;
import emoji.keyboard.searchbox.SourceCorpus;
import emoji.keyboard.searchbox.api.CorpusResult;
import emoji.keyboard.searchbox.api.Source;
import emoji.keyboard.searchbox.api.SuggestionCursor;

/**
 * Contacts corpus on top of SourceCorpus.
 */
public final class ContactsSuggestClient extends SourceCorpus {

    public ContactsSuggestClient(final Context context, final SearchConfig config, Source parentSource) {
        super(context, config, parentSource);
    }
    
    @Override
    public boolean isCorpusEnabled() {
        // A null source counts as disabled instead of throwing.
        return (source == null) ? false : source.isLocal();
    }

    @Override
    public CorpusResult queryContacts(String query, int maxResults, boolean isWebQuery) {
        return super.queryContacts(query, maxResults, isWebQuery);
    }

    @Override
    public SuggestionCursor querySuggestions(String query, int maxResults, boolean isWebQuery) {
        // Skips this class's own override and calls the parent directly; returning a CorpusResult
        // here means it is a SuggestionCursor.
        return super.queryContacts(query, maxResults, isWebQuery);
    }

    @Override
    public CharSequence getLabel() {
        return getContext().getText(R.string.corpus_label_contacts);
    }

    @Override
    public Drawable getIcon() {
        return getContext().getResources().getDrawable(R.drawable.corpus_icon_apps);
    }

    @Override
    public String getSourceType() {
        return ("contacts");
    }

    @Override
    public CharSequence getDescription() {
        return (getContext().getText(R.string.corpus_description_contacts));
    }

}
