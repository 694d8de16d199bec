package com.android.inputmethod.latin;

import com.google.gson.reflect.TypeToken;
import com.miriria.promotion.entity.PromotionHashInfo;

/**
 * Gson reads PromotionHashInfo from this subclass's generic superclass. Type erasure is why a
 * subclass is needed rather than a plain class literal.
 */
final class LatinIME$RemoteConfigLoader$2$1
extends TypeToken<PromotionHashInfo> {
    final LatinIME$RemoteConfigLoader$2 handler;

    LatinIME$RemoteConfigLoader$2$1(LatinIME$RemoteConfigLoader$2 handler) {
        this.handler = handler;
    }
}
