/*
 * Gson type token that carries List<StickerInfo> at runtime, so Gson can parse a JSON array into
 * StickerInfo objects.
 */
package com.android.inputmethod.latin.kkuirearch.utils;

import com.google.gson.reflect.TypeToken;
import com.miriria.promotion.entity.StickerInfo;

import java.util.List;

public final class StickerListType extends TypeToken<List<StickerInfo>>{
    final PreferenceHelper helper;
    public StickerListType(PreferenceHelper helper) {
        this.helper = helper;
    }
}
