/*
 * Gson type token that carries List<String> at runtime for Gson's fromJson and toJson.
 */
package com.android.inputmethod.latin.kkuirearch.utils;

import com.google.gson.reflect.TypeToken;

import java.util.List;

public final class QuickResponseListType extends TypeToken<List<String>>{
    final PreferenceHelper helper;
    public QuickResponseListType(PreferenceHelper helper) {
        this.helper = helper;
    }
}
