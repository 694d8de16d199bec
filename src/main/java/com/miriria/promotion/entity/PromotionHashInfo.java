/*
 * Holds a version code plus one hash string for each promotion data set: app promotions, emoji
 * recent promotions, trend keywords, shuffle icons, stickers, native app promotions and the
 * featured and popular online themes. The fields are private with getters only and nothing here
 * assigns them, so every value stays null unless filled in by reflection.
 */
package com.miriria.promotion.entity;

/**
 * Holds the version code and the hash codes of the promotion data sets.
 */
@SuppressWarnings("ALL")
public class PromotionHashInfo {

    /**
     * Kept as a string, like all the hashes, so no numeric parsing happens here.
     */
    private String version_code;
    private String app_promotions_hash_code;
    private String emoji_recent_prom_hash_code;
    private String trend_keywords_hash_code;
    private String shuffle_icon_hash_code;
    private String sticker_hash_code;
    private String native_app_promotion_hash_code;
    private String online_themes_featured_hash_code;
    private String online_themes_popular_hash_code;

    public String getApp_promotions_hash_code() {
        return app_promotions_hash_code;
    }

    public String getOnline_themes_featured_hash_code() {
        return online_themes_featured_hash_code;
    }

    public String getOnline_themes_popular_hash_code() {
        return online_themes_popular_hash_code;
    }

    public String getVersion_code() {
        return version_code;
    }

    public String getEmoji_recent_prom_hash_code() {
        return emoji_recent_prom_hash_code;
    }

    public String getTrend_keywords_hash_code() {
        return trend_keywords_hash_code;
    }

    public String getShuffle_icon_hash_code() {
        return shuffle_icon_hash_code;
    }

    public String getSticker_hash_code() {
        return sticker_hash_code;
    }

    public String getNative_app_promotion_hash_code() {
        return native_app_promotion_hash_code;
    }
}
