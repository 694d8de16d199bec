/*
 * Finds a key by the code it types, scanning the held list in order; with duplicate codes the
 * earlier key wins.
 */
package com.android.inputmethod.keyboard;

import java.util.List;

public final class Keyboard {
    private final List<Key> keys;

    public Keyboard(List<Key> keys) {
        this.keys = keys;
    }

    /** The key that types code, or null. */
    public Key getKey(int code) {
        for (Key key : keys) {
            if (key.code == code) {
                return key;
            }
        }
        return null;
    }
}
