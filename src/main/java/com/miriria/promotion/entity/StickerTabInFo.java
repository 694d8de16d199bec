/*
 * Holds a pack's package name, store link and image link in private fields that only getters read.
 */
package com.miriria.promotion.entity;

/** An online sticker pack shown as a download tab in the keyboard. */
public class StickerTabInFo {
    private String package_name;
    private String play_url;
    private String img_url;

    public String getPackage_name() {
        return package_name;
    }

    public String getPlay_url() {
        return play_url;
    }

    public String getImg_url() {
        return img_url;
    }
}
