package emoji.keyboard.searchbox.api;

/**
 * The suggestions one source gives for a query.
 */
public interface SourceResult extends SuggestionCursor {
}
