/*
 * Handles the reply to the sticker info query by caching the body as a single string preference,
 * for other code to read and parse later. A failure is only logged.
 */
package com.android.inputmethod.latin;

import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Log;

import com.loopj.android.http.AsyncHttpResponseHandler;

import org.apache.http.Header;

/**
 * Caches the raw sticker info response under pref_online_sticker_info_cache without parsing it.
 */
final class StickerInfoResponseHandler
extends AsyncHttpResponseHandler {
    final LatinIME.RemoteConfigLoader loader;
    /**
     * Holds the cache. Each successful non-empty reply replaces the whole stored value.
     */
    final SharedPreferences preferences;

    StickerInfoResponseHandler(LatinIME.RemoteConfigLoader loader, SharedPreferences preferences) {
        this.loader = loader;
        this.preferences = preferences;
    }

    @Override
    public final void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
        Log.e(LatinIME.TAG, "query sticker info failure");
    }

    @Override
    public final void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
        // Decoded with the platform default charset. A null body becomes null and is skipped by
        // the check below.
        String response = responseBody == null ? null : new String(responseBody);
        // An empty body or a failure keeps the previous cache.
        if (!TextUtils.isEmpty(response)) {
            this.preferences.edit().putString("pref_online_sticker_info_cache", response).apply();
        }
    }
}
