/*
 * Lets a hosting activity offer the back key to a page before handling it itself.
 */
package com.android.inputmethod.latin.kkuirearch.fragments;

/** A page that handles the back key itself; false leaves it to its host. */
public interface FragmentBackPressed {
    boolean onBackPressed();
}
