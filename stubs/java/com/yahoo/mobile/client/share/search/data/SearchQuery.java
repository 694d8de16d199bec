package com.yahoo.mobile.client.share.search.data;

/**
 * Stand-in for the Yahoo Search SDK's SearchQuery (the SDK is not served by any registry): a
 * search's query, made with its Builder.
 */
public class SearchQuery {

    private final String queryString;

    public SearchQuery(Builder builder) {
        queryString = builder.queryString;
    }

    public String getQueryString() {
        return queryString;
    }

    public static class Builder {

        private String queryString;

        public Builder setQueryString(String queryString) {
            this.queryString = queryString;
            return this;
        }
    }
}
