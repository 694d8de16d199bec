package emoji.keyboard.searchbox.api;

/**
 * The suggestions one corpus gives for a query.
 */
public interface CorpusResult extends SuggestionCursor {
}
