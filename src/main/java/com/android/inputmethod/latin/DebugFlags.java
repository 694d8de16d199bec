/*
 * A constant false flag; every check of DEBUG takes the non-debug path.
 */
package com.android.inputmethod.latin;

public final class DebugFlags {
    public static final boolean DEBUG = false;
}
