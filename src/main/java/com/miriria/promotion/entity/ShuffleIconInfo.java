/*
 * Offers only getters: nothing in this class assigns the three private icon fields, so they stay
 * null unless filled by reflection.
 */
package com.miriria.promotion.entity;

/** The shuffle button's icons (URLs) of the config server. */
public class ShuffleIconInfo {
    private String theme_detail_shuffle_icon;
    private String top_bar_shuffle_icon;
    private String top_panel_shuffle_icon;

    public String getTheme_detail_shuffle_icon() {
        return theme_detail_shuffle_icon;
    }

    public String getTop_bar_shuffle_icon() {
        return top_bar_shuffle_icon;
    }

    public String getTop_panel_shuffle_icon() {
        return top_panel_shuffle_icon;
    }
}
