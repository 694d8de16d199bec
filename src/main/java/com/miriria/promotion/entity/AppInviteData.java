/*
 * A plain holder with one public field, the banner's url.
 */
package com.miriria.promotion.entity;

/** The invite banner of the invite server. */
public class AppInviteData {
    public String url;
}
