/*
 * Holds the image URL lists in keylist, one TrendingSearchSingleImageUrlData per title.
 */
package com.miriria.promotion.entity;

import java.util.List;

public class TrendingSearchImageUrlData {

    public List<TrendingSearchSingleImageUrlData> keylist;

}
