/*
 * Base for dictionaries, holding only a type string fixed at construction.
 */
package com.android.inputmethod.latin;

public abstract class BaseDictionary {
    public final String dictType;

    public BaseDictionary(String dictType) {
        this.dictType = dictType;
    }
}
