/*
 * Static, process-wide promotion state; PromotionResponseHandler clears and refills promotionItems
 * and savedItems, so both must be non-null before a response arrives.
 */
package com.android.inputmethod.latin.kkuirearch.utils;

import android.content.Context;

import com.loopj.android.http.AsyncHttpClient;
import com.miriria.promotion.entity.TopMenuPromotionItem;

import java.util.ArrayList;

public final class PromotionLoader {
    public static Context context;
    public static ArrayList<TopMenuPromotionItem> promotionItems;
    public static AsyncHttpClient httpClient;
    public static ArrayList<TopMenuPromotionItem> savedItems;

}
