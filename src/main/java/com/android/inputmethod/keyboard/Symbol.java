/*
 * Its public fields are filled in directly; no constructor sets them.
 */
package com.android.inputmethod.keyboard;

import java.util.ArrayList;

/** One page of the symbol panel: its tab name and its symbols. */
public final class Symbol {
    public String name;
    public ArrayList<String> contents;
}
