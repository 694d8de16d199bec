/*
 * Holds one pack's text fields, most with getters only, plus a public isInstalled flag; equality
 * and hashing use package_name alone.
 */
package com.miriria.promotion.entity;

import android.text.TextUtils;

/** A sticker pack (an add-on app), as the sticker server sends it; equal when the package is. */
public class StickerInfo {
    private String title;
    private String package_name;
    private String icon_url;
    private String play_url;
    private String downloads;
    private String top_img_url;
    private String bottom_img_url;
    /**
     * Left out of equals, so a lookup finds a pack whether or not it is marked installed.
     */
    public boolean isInstalled;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getPackage_name() {
        return package_name;
    }

    /**
     * Changes the equality key, so a pack already in a hash set or map is no longer found after
     * this call.
     */
    public void setPackage_name(String package_name) {
        this.package_name = package_name;
    }

    public String getIcon_url() {
        return icon_url;
    }

    public String getPlay_url() {
        return play_url;
    }

    public String getDownloads() {
        return downloads;
    }

    public String getTop_img_url() {
        return top_img_url;
    }

    public String getBottom_img_url() {
        return bottom_img_url;
    }

    @Override
    public boolean equals(Object other) {
        // Two packs with null package names are equal, and both hash to 0 below.
        return other instanceof StickerInfo && TextUtils.equals(package_name, ((StickerInfo) other).package_name);
    }

    @Override
    public int hashCode() {
        return package_name == null ? 0 : package_name.hashCode();
    }
}
