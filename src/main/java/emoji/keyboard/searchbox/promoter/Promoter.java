package emoji.keyboard.searchbox.promoter;

/**
 * Chooses which suggestions are promoted; every source is given the same one.
 */
public class Promoter {
}
