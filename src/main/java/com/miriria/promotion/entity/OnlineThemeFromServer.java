/*
 * Wraps the list of OnlineThemeInfo in one public field.
 */
package com.miriria.promotion.entity;

import java.util.List;

/** The theme server's reply. */
public class OnlineThemeFromServer {
    public List<OnlineThemeInfo> themes;
}
