/*
 * Gson type token for a LinkedHashMap from String keys to ArtPackageInfo, so a parsed JSON object
 * keeps its key order.
 */
package com.android.inputmethod.latin.kkuirearch.utils;

import com.android.inputmethod.latin.kkuirearch.extras.ArtPackageInfo;
import com.google.gson.reflect.TypeToken;

import java.util.LinkedHashMap;

public final class ArtPackageMapType extends TypeToken<LinkedHashMap<String, ArtPackageInfo>>{
    final PreferenceHelper helper;

    public ArtPackageMapType(PreferenceHelper helper) {
        this.helper = helper;
    }

}
