/*
 * Holds one key's code and rectangle: code, width and height are public final fields, while the
 * position is read through getX and getY.
 */
package com.android.inputmethod.keyboard;

public final class Key {
    public final int code;
    public final int width;
    public final int height;
    private final int x;
    private final int y;

    public Key(int code, int x, int y, int width, int height) {
        this.code = code;
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
    }

    public int getX() {
        return x;
    }

    public int getY() {
        return y;
    }
}
