/*
 * Declares the operations that a writable dictionary must supply: adding and removing unigram and
 * bigram entries, finishing, and writing the contents out through a DictEncoder. It stores the
 * Android context for its subclasses.
 */
package com.android.inputmethod.latin;

import android.content.Context;

import com.android.inputmethod.latin.makedict.DictEncoder;
import com.android.inputmethod.latin.makedict.UnsupportedFormatException;

import java.io.IOException;
import java.util.Map;

public abstract class DictionaryWriter
extends BaseDictionary {
    static final String TAG = DictionaryWriter.class.getSimpleName();
    final Context context;

    /**
     * The dictionary type goes to the BaseDictionary constructor. The context is kept in a
     * package-visible field for subclasses to use.
     */
    public DictionaryWriter(Context context, String dictType) {
        super(dictType);
        this.context = context;
    }

    public abstract void addBigramEntry(String word0, String word1, int frequency, boolean isValid, long lastModifiedTime);

    public abstract void addUnigramEntry(String word, String shortcutTarget, int frequency, int shortcutFrequency, boolean isNotAWord);

    public abstract void finish();

    public abstract void removeEntry(String word0, String word1);

    /**
     * Serialization runs through the given encoder together with a map of attributes. Encoder I/O
     * errors and unsupported formats reach the caller as checked exceptions.
     */
    public abstract void writeDictionary(DictEncoder dictEncoder, Map<String, String> attributeMap) throws IOException, UnsupportedFormatException;
}
