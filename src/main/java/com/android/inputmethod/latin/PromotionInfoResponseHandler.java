/*
 * Receives the reply to the promotion info query: a non-empty body is passed as a string to
 * PromotionUtils.savePromotionInfo, together with the object held in the loader's imeReference. A
 * failure is only logged.
 */
package com.android.inputmethod.latin;

import android.text.TextUtils;
import android.util.Log;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.miriria.promotion.utils.PromotionUtils;

import org.apache.http.Header;

/**
 * Handles the promotion info query. The raw body is handed on without being parsed here.
 */
final class PromotionInfoResponseHandler
extends AsyncHttpResponseHandler {
    /**
     * Only its imeReference is read, and only when a non-empty reply arrives.
     */
    final LatinIME.RemoteConfigLoader loader;

    PromotionInfoResponseHandler(LatinIME.RemoteConfigLoader loader) {
        this.loader = loader;
    }

    @Override
    public final void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
        Log.e(LatinIME.TAG, "query checkNativeAppPromotionHashCode failure");
    }

    @Override
    public final void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
        // The bytes are decoded with the platform default charset. A null body becomes null, so
        // the check below skips it.
        String response = responseBody == null ? null : new String(responseBody);
        // An empty body, like a failure, keeps whatever promotion info was saved earlier.
        if (!TextUtils.isEmpty(response)) {
            PromotionUtils.savePromotionInfo(this.loader.imeReference.get(), response);
        }
    }
}
