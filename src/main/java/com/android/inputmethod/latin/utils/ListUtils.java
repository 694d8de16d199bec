/*
 * Turns a JSON array string into a list of Integer and String values.
 */
package com.android.inputmethod.latin.utils;

import org.json.JSONArray;
import org.json.JSONException;

import java.util.ArrayList;
import java.util.List;

public final class ListUtils {
    private ListUtils() {
    }

    /**
     * Parses a JSON list such as [128512,"\u2764\ufe0f"]: whole numbers come back as Integer, text as
     * String. Anything unparsable gives an empty list.
     */
    public static List<Object> parseList(String json) {
        List<Object> list = new ArrayList<Object>();
        try {
            JSONArray array = new JSONArray(json);
            for (int i = 0; i < array.length(); i++) {
                Object item = array.get(i);
                if (item instanceof Number) {
                    // Numbers with a fraction are truncated by intValue, so 1.9 becomes 1.
                    list.add(((Number) item).intValue());
                } else if (item instanceof String) {
                    // Booleans, nulls, objects and nested arrays are skipped, so the list can be
                    // shorter than the array.
                    list.add(item);
                }
            }
        } catch (JSONException e) {
            // not a JSON list: nothing to migrate
        }
        return list;
    }
}
