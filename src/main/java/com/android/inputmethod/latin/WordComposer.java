/*
 * Accumulates the word being typed, one code point at a time. Alongside typedWord it keeps per-key
 * data: a lower-cased code array and touch coordinates for the first 48 code points, plus counts
 * of capitals, digits and trailing apostrophes. add and deleteLast keep these counts,
 * codePointCount and the cursor in step with typedWord, and updateSize must follow every change to
 * typedWord. setComposingWord and setComposingWordBatch rebuild the whole state from a word after
 * reset. The copy constructor takes a snapshot of that state.
 */
package com.android.inputmethod.latin;

import com.android.inputmethod.keyboard.Key;
import com.android.inputmethod.keyboard.Keyboard;
import com.android.inputmethod.latin.utils.StringUtils;

import java.util.Arrays;

public final class WordComposer {
    private static final boolean DEBUG = DebugFlags.DEBUG;
    /**
     * Counts only the apostrophes at the very end of the word: "it's" gives 0 and "dogs'" gives 1.
     */
    int apostropheCount;
    int capsCount;
    /**
     * Set to null on every change to the word.
     */
    String cachedString;
    /**
     * Length of typedWord in code points. It is smaller than the char length when supplementary
     * characters are present.
     */
    int codePointCount;
    /**
     * Fixed at 48 slots; code points beyond that are kept only in typedWord.
     */
    int[] codes;
    /**
     * Measured in code points, from 0 up to codePointCount.
     */
    int cursorPos;
    int digitCount;
    int inputType;
    boolean isBatchMode;
    boolean isFirstCharUpper;
    /**
     * While true, add records no touch coordinates.
     */
    public boolean isFromSuggestion;
    final TouchInfoArray pointers = new TouchInfoArray(48);
    String rejectedSuggestion;
    final StringBuilder typedWord;

    public WordComposer() {
        this.codes = new int[48];
        this.typedWord = new StringBuilder(48);
        this.cachedString = null;
        this.apostropheCount = 0;
        this.isBatchMode = false;
        this.isFromSuggestion = false;
        this.cursorPos = 0;
        this.rejectedSuggestion = null;
        this.updateSize();
    }

    /**
     * codes and typedWord are copied into new storage, so editing one composer's word leaves the
     * other's unchanged. cachedString is not copied and starts null.
     */
    public WordComposer(WordComposer wordComposer) {
        this.codes = Arrays.copyOf(wordComposer.codes, wordComposer.codes.length);
        this.typedWord = new StringBuilder(wordComposer.typedWord);
        this.pointers.copy(wordComposer.pointers);
        this.capsCount = wordComposer.capsCount;
        this.digitCount = wordComposer.digitCount;
        this.isFirstCharUpper = wordComposer.isFirstCharUpper;
        this.inputType = wordComposer.inputType;
        this.apostropheCount = wordComposer.apostropheCount;
        this.isBatchMode = wordComposer.isBatchMode;
        this.isFromSuggestion = wordComposer.isFromSuggestion;
        this.cursorPos = wordComposer.cursorPos;
        this.rejectedSuggestion = wordComposer.rejectedSuggestion;
        this.updateSize();
    }

    /**
     * oldCount, read before the append, is the slot index in codes and in the touch arrays. Once
     * 48 code points exist, only typedWord and the counters keep growing.
     */
    public final void add(int codePoint, int x, int y) {
        int oldCount = this.codePointCount;
        this.typedWord.appendCodePoint(codePoint);
        this.updateSize();
        this.cursorPos = this.codePointCount;
        if (oldCount < 48) {
            int[] codes = this.codes;
            int storedCode = codePoint;
            // Code points below 32 are stored unchanged and all others are lower-cased, so
            // getCodeAt returns lower-case letters.
            if (codePoint >= 32) {
                storedCode = Character.toLowerCase(codePoint);
            }
            codes[oldCount] = storedCode;
            if (!this.isFromSuggestion) {
                TouchInfoArray pointers = this.pointers;
                pointers.xCoordinates.add(oldCount, x);
                pointers.yCoordinates.add(oldCount, y);
                pointers.pointerIds.add(oldCount, 0);
                pointers.times.add(oldCount, 0);
            }
        }
        boolean firstCharUpper = this.isFirstCharUpper;
        // The flag survives only while later code points are not upper-case: "Ab" keeps it true,
        // while "AB" turns it false.
        firstCharUpper = oldCount == 0 ? Character.isUpperCase(codePoint) : firstCharUpper && !Character.isUpperCase(codePoint);
        this.isFirstCharUpper = firstCharUpper;
        if (Character.isUpperCase(codePoint)) {
            ++this.capsCount;
        }
        if (Character.isDigit(codePoint)) {
            ++this.digitCount;
        }
        // 39 is the apostrophe. Any other code point ends the trailing run and resets the count to
        // 0.
        if (39 == codePoint) {
            ++this.apostropheCount;
        } else {
            this.apostropheCount = 0;
        }
        this.cachedString = null;
    }

    /**
     * The touch position is the key's center, or (-1, -1) when there is no keyboard or the
     * keyboard has no key for this code point.
     */
    public final void addKeyPress(int codePoint, Keyboard keyboard) {
        int x = -1;
        int y = -1;
        Key key;
        if (keyboard != null && (key = keyboard.getKey(codePoint)) != null) {
            // use the center of the key as the touch position
            x = key.getX() + key.width / 2;
            y = key.getY() + key.height / 2;
        }
        this.add(codePoint, x, y);
    }

    /**
     * Removes one code point from the end: two chars if it is supplementary, otherwise one. The
     * capital and digit counts are decremented to match. The codes and touch slots keep their old
     * values until a later add overwrites them.
     */
    public final void deleteLast() {
        int count = this.codePointCount;
        if (count > 0) {
            int length = this.typedWord.length();
            if (length >= count) {
                int lastCode = this.typedWord.codePointBefore(length);
                if (Character.isSupplementaryCodePoint(lastCode)) {
                    this.typedWord.delete(length - 2, length);
                } else {
                    this.typedWord.deleteCharAt(length - 1);
                }
                if (Character.isUpperCase(lastCode)) {
                    --this.capsCount;
                }
                if (Character.isDigit(lastCode)) {
                    --this.digitCount;
                }
                this.updateSize();
            } else {
                throw new RuntimeException("In WordComposer: mCodes and mTypedWords have non-matching lengths");
            }
        }
        if (this.codePointCount == 0) {
            this.isFirstCharUpper = false;
        }
        // A positive count means the removed char was a trailing apostrophe, so the count just
        // drops by one. Otherwise the trailing run is recounted. Example: "it''s" has count 0;
        // deleting "s" leaves two trailing apostrophes, and the loop finds 2.
        if (this.apostropheCount <= 0) {
            // recount the apostrophes at the end of the remaining word
            int position = this.typedWord.length();
            while (position > 0) {
                position = this.typedWord.offsetByCodePoints(position, -1);
                if (39 != this.typedWord.codePointAt(position)) {
                    break;
                }
                ++this.apostropheCount;
            }
        } else {
            --this.apostropheCount;
        }
        this.cursorPos = this.codePointCount;
        this.cachedString = null;
    }

    /**
     * Indices at or beyond 48 return -1. Smaller indices return the stored lower-cased code.
     */
    public final int getCodeAt(int index) {
        return index >= this.codes.length ? -1 : this.codes[index];
    }

    public final boolean hasMultipleUpperCase() {
        return this.capsCount > 1;
    }

    /**
     * For zero or one code point the answer depends only on inputType being 7 or 3, not on the
     * character itself. A longer word is all caps when every code point counted as upper-case,
     * e.g. "ABC" gives 3 of 3.
     */
    public final boolean isAllCaps() {
        boolean allCaps = true;
        boolean capsLocked = true;
        if (this.codePointCount <= 1) {
            if (this.inputType != 7 && this.inputType != 3) {
                capsLocked = false;
            }
            allCaps = capsLocked;
        } else if (this.capsCount != this.codePointCount) {
            allCaps = false;
        }
        return allCaps;
    }

    public final boolean isComposingWord() {
        return this.codePointCount > 0;
    }

    /**
     * With DEBUG on, a cursor beyond the word throws instead of returning true.
     */
    public final boolean isCursorNotAtEnd() {
        if (DEBUG && this.cursorPos > this.codePointCount) {
            throw new RuntimeException("Wrong cursor position : " + this.cursorPos + "in a word of size " + this.codePointCount);
        }
        if (this.cursorPos == this.codePointCount) return false;
        return true;
    }

    // offset is counted in chars; the cursor only moves if it lands exactly on a code point boundary
    public final boolean moveCursorBy(int offset) {
        int newCursorPos = this.cursorPos;
        // The code array is rebuilt from typedWord once the word has 48 or more code points,
        // because codes holds only the first 48.
        int[] codePoints = this.codePointCount >= this.codes.length ? StringUtils.toCodePointArray(this.typedWord.toString()) : this.codes;
        int moved;
        // Steps one code point at a time, adding each one's char count, until the offset is
        // reached or passed. Example: word "a", X, "b", where X is supplementary, with the cursor
        // at 3. An offset of -1 steps back over "b" to position 2. An offset of -2 steps over "b"
        // (-1) and then X (-3), overshoots, so the cursor stays and false is returned.
        if (offset >= 0) {
            for (moved = 0; moved < offset && newCursorPos < this.codePointCount; moved += Character.charCount(codePoints[newCursorPos]), ++newCursorPos) {
            }
        } else {
            for (moved = 0; moved > offset && newCursorPos > 0; --newCursorPos, moved -= Character.charCount(codePoints[newCursorPos])) {
            }
        }
        boolean cursorMoved = false;
        if (moved == offset) {
            this.cursorPos = newCursorPos;
            cursorMoved = true;
        }
        return cursorMoved;
    }

    /**
     * Clears typedWord and all counters and flags. The codes slots are not cleared, since add
     * writes from index 0 again.
     */
    public final void reset() {
        this.typedWord.setLength(0);
        this.cachedString = null;
        this.capsCount = 0;
        this.digitCount = 0;
        this.isFirstCharUpper = false;
        this.apostropheCount = 0;
        this.isBatchMode = false;
        this.isFromSuggestion = false;
        this.cursorPos = 0;
        this.rejectedSuggestion = null;
        this.updateSize();
    }

    /**
     * isFromSuggestion is set after reset (which clears it) and before the adds, so no touch
     * coordinates are recorded. Each code point is added with (-1, -1).
     */
    public final void setComposingWord(String word) {
        this.reset();
        this.isFromSuggestion = true;
        int length = word.length();
        for (int i = 0; i < length; i = Character.offsetByCodePoints(word, i, 1)) {
            this.add(Character.codePointAt(word, i), -1, -1);
        }
    }

    /**
     * Each code point gets its key's center from the keyboard. Batch mode is set only after the
     * loop, because reset clears it.
     */
    public final void setComposingWordBatch(CharSequence word, Keyboard keyboard) {
        this.reset();
        int length = word.length();
        for (int i = 0; i < length; i = Character.offsetByCodePoints(word, i, 1)) {
            this.addKeyPress(Character.codePointAt(word, i), keyboard);
        }
        this.isBatchMode = true;
    }

    /**
     * Must run after every typedWord change, since codePointCount drives the cursor, the 48-slot
     * bound and isComposingWord.
     */
    final void updateSize() {
        this.codePointCount = this.typedWord.codePointCount(0, this.typedWord.length());
    }
}
