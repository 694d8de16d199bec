package com.umeng.message.entity;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * Stand-in for the Umeng push SDK's UMessage, which no registry serves: one push message built
 * from its JSON. The app reads its custom fields from the "extra" object and hands the whole
 * JSON on as getRaw().
 */
public class UMessage {

    /**
     * The push's custom key/value fields: the JSON's "extra" object, empty when it has none.
     */
    public Map<String, String> extra = new HashMap<String, String>();

    private final JSONObject raw;

    public UMessage(JSONObject json) {
        raw = json;
        // Only "extra" is read here; the SDK's message also fills its other fields from the JSON.
        JSONObject extraJson = json.optJSONObject("extra");
        if (extraJson != null) {
            Iterator<String> keys = extraJson.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                extra.put(key, extraJson.optString(key));
            }
        }
    }

    public JSONObject getRaw() {
        return raw;
    }
}
