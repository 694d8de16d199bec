/*
 * Stores the emoji tab apps reply body under pref_emoji_recent_tab_app_list; a failure only logs.
 * After onSuccess returns, fetchIfNew in LatinIME reads that key to decide whether to record the
 * list's hash. It depends on apply() having already put the value in memory.
 */
package com.android.inputmethod.latin;

import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Log;

import com.loopj.android.http.AsyncHttpResponseHandler;

import org.apache.http.Header;

/**
 * Caches the raw emoji recent-tab app list under pref_emoji_recent_tab_app_list.
 */
final class EmojiTabAppsResponseHandler
extends AsyncHttpResponseHandler {
    final LatinIME.RemoteConfigLoader loader;
    final SharedPreferences preferences;

    EmojiTabAppsResponseHandler(LatinIME.RemoteConfigLoader loader, SharedPreferences preferences) {
        this.loader = loader;
        this.preferences = preferences;
    }

    @Override
    public final void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
        Log.e(LatinIME.TAG, "query emoji recent tab apps failure");
    }

    @Override
    public final void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
        // new String(byte[]) decodes with the platform default charset.
        String response = responseBody == null ? null : new String(responseBody);
        // An empty body or a failure keeps the previously cached list. apply() updates memory at
        // once and writes to disk later.
        if (!TextUtils.isEmpty(response)) {
            this.preferences.edit().putString("pref_emoji_recent_tab_app_list", response).apply();
        }
    }
}
