/*
 * Static-only holder with a private constructor; generateKey returns the same fixed string on
 * every call.
 */
package emoji.keyboard.searchbox.ui.trending;

/**
 * The key the trending service asks for with the keywords.
 */
public final class TrendingKeyGenerator {

    private TrendingKeyGenerator() {
    }

    public static String generateKey() {
        return "YOUR_TRENDING_KEY";
    }
}
