/*
 * Parses the hash reply into PromotionHashInfo with Gson, through HashInfoTypeToken, and passes it
 * to RemoteConfigLoader in LatinIME. The save calls write each hash under its own key, such as
 * sticker_hash_code. The check calls compare against different keys, a cache key plus "_hash", so
 * the saves do not change which lists get fetched.
 */
package com.android.inputmethod.latin;

import android.content.SharedPreferences;
import android.util.Log;

import com.google.gson.Gson;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.miriria.promotion.entity.PromotionHashInfo;

import org.apache.http.Header;

/**
 * Handles the hash info query. A parsed result is saved, and then it drives the follow-up checks
 * for emoji tab apps, shuffle icons, promotions, stickers and themes.
 */
final class HashInfoResponseHandler
extends AsyncHttpResponseHandler {
    /**
     * Supplies the HTTP client and preferences that the check calls use for their follow-up
     * requests.
     */
    final LatinIME.RemoteConfigLoader loader;
    final SharedPreferences preferences;

    HashInfoResponseHandler(LatinIME.RemoteConfigLoader loader, SharedPreferences preferences) {
        this.loader = loader;
        this.preferences = preferences;
    }

    @Override
    public final void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
        // A failure only logs, so previously saved hashes stay untouched.
        Log.d(LatinIME.TAG, "query hash info failure");
    }

    @Override
    public final void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
        // The body is decoded with the platform default charset.
        String response = responseBody == null ? null : new String(responseBody);
        Gson gson = new Gson();
        PromotionHashInfo hashInfo = null;
        try {
            // Gson throws JsonSyntaxException on malformed JSON, which the catch swallows with any
            // other runtime failure; a null or empty body makes fromJson return null without
            // throwing.
            hashInfo = gson.fromJson(response, new HashInfoTypeToken(this).getType());
        }
        catch (Exception exception) {
            // an unparsable response leaves hashInfo null
        }
        // Malformed JSON or a literal JSON null leaves hashInfo null. Then nothing is saved or
        // checked, and stored values stay as they were.
        if (hashInfo != null) {
            // All four hashes are stored before the first check call runs.
            LatinIME.RemoteConfigLoader.saveEmojiTabHash(this.preferences, hashInfo);
            LatinIME.RemoteConfigLoader.saveShuffleIconHash(this.preferences, hashInfo);
            LatinIME.RemoteConfigLoader.saveStickerHash(this.preferences, hashInfo);
            LatinIME.RemoteConfigLoader.saveThemeHash(this.preferences, hashInfo);
            // Each check may start its own async request, so their replies arrive in any order;
            // checkTrendKeywords makes no request and only updates preferences.
            LatinIME.RemoteConfigLoader.checkEmojiTabApps(this.loader, this.preferences, hashInfo);
            LatinIME.RemoteConfigLoader.checkShuffleIconInfo(this.loader, this.preferences, hashInfo);
            LatinIME.RemoteConfigLoader.checkPromotionInfo(this.loader, hashInfo);
            LatinIME.RemoteConfigLoader.checkStickerInfo(this.loader, this.preferences, hashInfo);
            LatinIME.RemoteConfigLoader.checkThemeInfo(this.loader, this.preferences, hashInfo);
            LatinIME.RemoteConfigLoader.checkTrendKeywords(this.preferences, hashInfo);
        }
    }
}
