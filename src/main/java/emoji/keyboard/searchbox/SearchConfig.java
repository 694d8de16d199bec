package emoji.keyboard.searchbox;

/**
 * Settings of the search box handed to its sources and corpora.
 */
public class SearchConfig {
}
