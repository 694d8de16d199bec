/*
 * Gson type token for TopMenuPromotionFromServer, used by PromotionResponseHandler's fromJson
 * call.
 */
package com.android.inputmethod.latin.kkuirearch.utils;

import com.google.gson.reflect.TypeToken;
import com.miriria.promotion.entity.TopMenuPromotionFromServer;

final class PromotionResponseType extends TypeToken<TopMenuPromotionFromServer> {
}
