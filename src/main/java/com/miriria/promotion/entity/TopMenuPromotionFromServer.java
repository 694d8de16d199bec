/*
 * Wraps the server's list of top menu promotions in one public field.
 */
package com.miriria.promotion.entity;

import java.util.List;

public class TopMenuPromotionFromServer {
    public List<TopMenuPromotionInfo> promotions;
}
