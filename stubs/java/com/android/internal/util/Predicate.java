package com.android.internal.util;

/**
 * Stand-in for the platform's hidden com.android.internal.util.Predicate, which Fresco 0.14.1
 * needs and which Android 9 and later no longer have.
 */
public interface Predicate<T> {

    boolean apply(T t);
}
