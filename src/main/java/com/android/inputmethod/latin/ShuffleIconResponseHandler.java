/*
 * Handles the reply to the shuffle icon query. Gson reads the JSON body into a ShuffleIconInfo,
 * and its theme detail, top bar and top panel icon values are written to three string preferences.
 * A failure is only logged and writes nothing.
 */
package com.android.inputmethod.latin;

import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.miriria.promotion.entity.ShuffleIconInfo;

import org.apache.http.Header;

/**
 * Parses shuffle icon info and stores its three fields as separate preferences.
 */
final class ShuffleIconResponseHandler
extends AsyncHttpResponseHandler {
    final LatinIME.RemoteConfigLoader loader;
    /**
     * Receives the three pref_*_shuffle_icon_info keys.
     */
    final SharedPreferences preferences;

    ShuffleIconResponseHandler(LatinIME.RemoteConfigLoader loader, SharedPreferences preferences) {
        this.loader = loader;
        this.preferences = preferences;
    }

    @Override
    public final void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
        Log.e(LatinIME.TAG, "query shuffle icon info failure");
    }

    @Override
    public final void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
        // Decoded with the platform default charset. A null body becomes null and is skipped by
        // the check below.
        String response = responseBody == null ? null : new String(responseBody);
        // An empty body, malformed JSON or a JSON null writes nothing, so the earlier values stay.
        if (!TextUtils.isEmpty(response)) {
            Gson gson = new Gson();
            ShuffleIconInfo iconInfo = null;
            try {
                // Gson fills ShuffleIconInfo from the JSON object's members. Any member missing
                // from the body stays null, and that null then reaches putString below.
                iconInfo = gson.fromJson(response, new TypeToken<ShuffleIconInfo>(){}.getType());
            }
            catch (Exception exception) {
                // an unparsable response leaves iconInfo null
            }
            if (iconInfo != null) {
                // Each field is applied as its own edit, so the three keys are not updated as one
                // unit. A null field value removes its key.
                this.preferences.edit().putString("pref_theme_detail_shuffle_icon_info", iconInfo.getTheme_detail_shuffle_icon()).apply();
                this.preferences.edit().putString("pref_top_bar_shuffle_icon_info", iconInfo.getTop_bar_shuffle_icon()).apply();
                this.preferences.edit().putString("pref_top_panel_shuffle_icon_info", iconInfo.getTop_panel_shuffle_icon()).apply();
            }
        }
    }
}
