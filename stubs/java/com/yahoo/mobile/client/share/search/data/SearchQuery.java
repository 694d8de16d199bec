package com.yahoo.mobile.client.share.search.data;

/**
 * Stand-in for the Yahoo Search SDK's SearchQuery (the SDK is not served by any registry): a
 * search's query, made with its Builder; the stand-in gallery does not read it.
 */
public class SearchQuery {

    public SearchQuery(Builder builder) {
    }

    public static class Builder {

        public Builder setQueryString(String queryString) {
            return this;
        }
    }
}
