/*
 * Tests a package name against the sticker prefix only. Unlike the theme check, the bare prefix
 * itself passes; null gives false.
 */
package emoji.keyboard.emoticonkeyboard.utils;

/** Sticker packs are add-on apps named under STICKER_PACKAGE_PREFIX, with stickers in their assets' sticker/. */
public final class StickerPackChecker {
    public static final String STICKER_PACKAGE_PREFIX = "com.emojifamily.emoji.keyboard.sticker.";

    private StickerPackChecker() {
    }

    public static boolean isStickerPackage(String packageName) {
        return packageName != null && packageName.startsWith(STICKER_PACKAGE_PREFIX);
    }
}
