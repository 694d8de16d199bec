/*
 * Nests three public PromotionAppInfo lists under promotions; promotions and each list stay null
 * until assigned.
 */
package com.miriria.promotion.entity;

import java.util.List;

/** The promotion server's reply: games, apps and the highlighted ones. */
public class PromotionInfoFromServer {
    public Promotions promotions;

    public static class Promotions {
        public List<PromotionAppInfo> games;
        public List<PromotionAppInfo> apps;
        public List<PromotionAppInfo> highlights;
    }
}
