/*
 * TypeToken subclass whose getType() yields PromotionHashInfo; HashInfoResponseHandler creates one
 * per reply and hands it to Gson.
 */
package com.android.inputmethod.latin;

import com.google.gson.reflect.TypeToken;
import com.miriria.promotion.entity.PromotionHashInfo;

/**
 * Gson reads PromotionHashInfo from this subclass's generic superclass. Type erasure is why a
 * subclass is needed rather than a plain class literal.
 */
final class HashInfoTypeToken
extends TypeToken<PromotionHashInfo> {
    final HashInfoResponseHandler handler;

    HashInfoTypeToken(HashInfoResponseHandler handler) {
        this.handler = handler;
    }
}
