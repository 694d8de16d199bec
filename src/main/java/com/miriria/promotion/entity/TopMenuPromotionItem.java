/*
 * Carries the same fields as TopMenuPromotionInfo plus isClicked, which starts false as a boolean
 * field default.
 */
package com.miriria.promotion.entity;

/** A top menu promotion as the keyboard keeps it, with whether the user has opened it. */
public class TopMenuPromotionItem {
    public String icon;
    public String package_name;
    public String title;
    public String url;
    public boolean isClicked;
}
