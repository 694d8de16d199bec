/*
 * A public holder; title and keywords stay null until assigned.
 */
package com.miriria.promotion.entity;

import java.util.List;

/**
 * One titled list of trending keywords.
 */
public class TrendingSearchSingleData {

    public String title;

    public List<String> keywords;

}
