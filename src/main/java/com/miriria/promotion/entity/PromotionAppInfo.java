/*
 * Holds one promoted app's display data, set once through the constructor, with a helper that
 * turns the stored icon name into a full download address and a readable toString.
 */
package com.miriria.promotion.entity;

import java.io.Serializable;

/**
 * Promoted app entry.
 */
@SuppressWarnings("ALL")
public class PromotionAppInfo implements Serializable {

    public String title;
    public String package_name;
    public String publisher;
    public String description;
    public String url;
    public String icon;

    public PromotionAppInfo(String title, String package_name, String publisher, String description, String url, String icon) {
        this.title = title;
        this.package_name = package_name;
        this.publisher = publisher;
        this.description = description;
        this.url = url;
        this.icon = icon;
    }

    /**
     * The icon field holds only a file name appended to a fixed base address, so a null icon
     * yields a path ending in the text null.
     */
    public String getIconUrl() {
        return "http://www.appcatalog.example/app_promotions/" + icon;
    }

    @Override
    public String toString() {
        return "PromotionAppInfo{" +
                "title='" + title + '\'' +
                ", package_name='" + package_name + '\'' +
                ", publisher='" + publisher + '\'' +
                ", description='" + description + '\'' +
                ", url='" + url + '\'' +
                ", icon='" + icon + '\'' +
                '}';
    }

}
