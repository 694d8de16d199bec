/*
 * Four public string fields with no behavior, each null until assigned.
 */
package com.miriria.promotion.entity;

/** An app promoted in the keyboard's top menu, as the server sends it. */
public class TopMenuPromotionInfo {
    public String icon;
    public String package_name;
    public String title;
    public String url;
}
