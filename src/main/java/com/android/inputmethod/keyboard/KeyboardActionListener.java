/*
 * Declares the callbacks through which panels report input. EMPTY_LISTENER implements all four as
 * no-ops, so a holder can call it without null checks.
 */
package com.android.inputmethod.keyboard;

/**
 * Receives what the keyboard's panels send: a key is a press, its code and a release; text goes out
 * whole. Codes below zero are the panels' own commands (-5 delete, -3 back to the keyboard, ...).
 */
public interface KeyboardActionListener {
    /**
     * repeatCount is 0 for the first press; LatinIME plays the click and vibration only then.
     */
    void onPressKey(int primaryCode, int repeatCount, boolean isSinglePointer);

    /** x and y are -1 when the key has no coordinates. */
    void onCodeInput(int primaryCode, int x, int y);

    void onReleaseKey(int primaryCode, boolean withSliding);

    void onTextInput(String text);

    KeyboardActionListener EMPTY_LISTENER = new KeyboardActionListener() {
        @Override
        public void onPressKey(int primaryCode, int repeatCount, boolean isSinglePointer) {
        }

        @Override
        public void onCodeInput(int primaryCode, int x, int y) {
        }

        @Override
        public void onReleaseKey(int primaryCode, boolean withSliding) {
        }

        @Override
        public void onTextInput(String text) {
        }
    };
}
