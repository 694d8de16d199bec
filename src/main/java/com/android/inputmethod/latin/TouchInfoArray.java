/*
 * Holds four parallel int arrays for the touches of a word, and each array grows on demand when a
 * value is set past its end. copy makes this instance a deep copy of another, one array at a time.
 */
package com.android.inputmethod.latin;

import java.util.Arrays;

/** The touch points of a word: coordinates, pointer ids and times, one entry per code point. */
public final class TouchInfoArray {
    public final IntArray xCoordinates;
    public final IntArray yCoordinates;
    public final IntArray pointerIds;
    public final IntArray times;

    /**
     * All four arrays start with the same capacity, but they grow independently, so their sizes
     * and lengths may differ.
     */
    public TouchInfoArray(int capacity) {
        xCoordinates = new IntArray(capacity);
        yCoordinates = new IntArray(capacity);
        pointerIds = new IntArray(capacity);
        times = new IntArray(capacity);
    }

    public void copy(TouchInfoArray other) {
        xCoordinates.copy(other.xCoordinates);
        yCoordinates.copy(other.yCoordinates);
        pointerIds.copy(other.pointerIds);
        times.copy(other.times);
    }

    /** An int array that grows as values are set past its end. */
    public static final class IntArray {
        int[] values;
        private int length;

        IntArray(int capacity) {
            values = new int[capacity];
        }

        public void add(int index, int value) {
            if (index >= values.length) {
                // Grows to twice the old size, or to index + 1 if that is larger. Capacity 4 with
                // index 5 gives 8, capacity 4 with index 10 gives 11, and capacity 0 with index 0
                // gives 1.
                values = Arrays.copyOf(values, Math.max(index + 1, values.length * 2));
            }
            values[index] = value;
            // length is the highest index set so far plus one. Unset slots below it read as 0, and
            // setting a lower index never shrinks it.
            length = Math.max(length, index + 1);
        }

        void copy(IntArray other) {
            // Copies the whole backing array, not just the first length entries, so any spare
            // capacity comes along too.
            values = Arrays.copyOf(other.values, other.values.length);
            length = other.length;
        }
    }
}
