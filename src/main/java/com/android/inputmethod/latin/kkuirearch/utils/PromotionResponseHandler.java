/*
 * Turns a promotions response into PromotionLoader.promotionItems, keeping the clicked flag of any
 * matching item in PromotionLoader.savedItems, and then makes savedItems match the new list. A
 * failed request only logs.
 */
package com.android.inputmethod.latin.kkuirearch.utils;

import android.util.Log;

import com.google.gson.Gson;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.miriria.promotion.entity.TopMenuPromotionFromServer;
import com.miriria.promotion.entity.TopMenuPromotionInfo;
import com.miriria.promotion.entity.TopMenuPromotionItem;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class PromotionResponseHandler extends AsyncHttpResponseHandler {
    @Override
    public final void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
        // Decodes the body with the platform default charset.
        final String response = new String(responseBody);
        try {
            TopMenuPromotionFromServer fromServer = null;
            //if promotions array is not empty, start extract json else just proceed.
            JSONObject extractedItem = new JSONObject(response);
            // A missing or non-array "promotions" throws JSONException, caught below, and an empty
            // array leaves fromServer null; in both cases the two lists stay as they were.
            JSONArray promotionJson = extractedItem.getJSONArray("promotions");
            if (promotionJson.length() != 0) {
                Gson gson = new Gson();
                fromServer = gson.fromJson(response, new PromotionResponseType().getType());
            }

            if (fromServer != null && fromServer.promotions != null) {
                // firstly, let's clear our previous promotion items list
                PromotionLoader.promotionItems.clear();
                for (TopMenuPromotionInfo promotion : fromServer.promotions) {
                    //first check if there is already saved items
                    boolean isSavedAndClicked = false;
                    // Matched by package_name: with A saved and clicked, a server list of A and B
                    // gives A clicked and B not.
                    for (TopMenuPromotionItem savedItem : PromotionLoader.savedItems) {
                        if (savedItem.package_name.equals(promotion.package_name) && savedItem.isClicked) {
                            isSavedAndClicked = true;
                            break;
                        }
                    }

                    TopMenuPromotionItem item = new TopMenuPromotionItem();
                    item.icon = promotion.icon;
                    item.package_name = promotion.package_name;
                    item.title = promotion.title;
                    item.url = promotion.url;
                    PromotionLoader.promotionItems.add(item);
                    if (isSavedAndClicked) {
                        item.isClicked = true;
                    }
                }

                //resets our saved items with new promotion list
                PromotionLoader.savedItems.clear();
                // Both lists now hold the same item objects, so a later change to an item's
                // isClicked shows in each.
                PromotionLoader.savedItems.addAll(PromotionLoader.promotionItems);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public final void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
        Log.e("", "query online art info failure");
    }
}
