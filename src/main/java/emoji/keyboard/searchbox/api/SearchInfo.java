package emoji.keyboard.searchbox.api;

/**
 * What a suggestion tells of the search that gave it.
 */
public interface SearchInfo {
}
