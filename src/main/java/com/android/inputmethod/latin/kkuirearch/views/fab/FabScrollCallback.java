package com.android.inputmethod.latin.kkuirearch.views.fab;

/**
 * Receives show and hide requests from the scroll listeners.
 */
public interface FabScrollCallback {
    /**
     * show() follows a shrinking or equal offset, hide() a growing one.
     */
    void show();
    void hide();
}
