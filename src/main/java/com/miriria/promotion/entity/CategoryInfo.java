/*
 * Builds a read-only category from a JSON object; the fields have getters and no setters.
 */
package com.miriria.promotion.entity;

import org.json.JSONException;
import org.json.JSONObject;

/** A theme category of the theme server. */
public class CategoryInfo {
    private String name;
    private String des;
    private String icon;

    public static CategoryInfo parseJson(JSONObject json) throws JSONException {
        CategoryInfo info = new CategoryInfo();
        // getString throws when a key is missing, so a category without name, des or icon fails as
        // a whole.
        info.name = json.getString("name");
        info.des = json.getString("des");
        info.icon = json.getString("icon");
        return info;
    }

    public String getName() {
        return name;
    }

    public String getDes() {
        return des;
    }

    public String getIcon() {
        return icon;
    }
}
