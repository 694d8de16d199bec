/*
 * A public holder whose imgUrl list is null until assigned.
 */
package com.miriria.promotion.entity;

import java.util.List;

/**
 * Image URLs of one title's keywords, in keyword order.
 */
public class TrendingSearchSingleImageUrlData {

    public List<String> imgUrl;

}
