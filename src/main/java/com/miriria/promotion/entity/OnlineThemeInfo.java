package com.miriria.promotion.entity;

import java.io.Serializable;

/**
 * Entity class to hold the online theme data.
 */
@SuppressWarnings("ALL")
public class OnlineThemeInfo implements Serializable {

    /**
     * Renaming or retyping these fields changes the serialized form.
     */
    public String title;

    public String url;

    public String package_name;

    public String icon;

}
