/*
 * Plain holder for a trending search: two strings and its keyword entries.
 */
package com.miriria.promotion.entity;

import java.util.List;

@SuppressWarnings("ALL")
public class TrendingSearchData {

    public String search, displaystyle;

    public List<TrendingSearchSingleData> keylist;

}
