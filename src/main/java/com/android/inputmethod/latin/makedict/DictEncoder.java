package com.android.inputmethod.latin.makedict;

/** Writes a dictionary out in one format. */
public interface DictEncoder {
}
