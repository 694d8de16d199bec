/*
 * Holds a tip's title, description and image in private fields with getters only.
 */
package com.miriria.promotion.entity;

/** A tip of the tips server. */
public class TipsInfo {
    private String title;
    private String description;
    private String image;

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public String getImage() {
        return image;
    }
}
