package com.yahoo.mobile.client.share.search.util;

/**
 * Stand-in for the Yahoo Search SDK's SafeSearchEnum (the SDK is not served by any registry): how
 * strictly search results are filtered.
 */
public enum SafeSearchEnum {
    STRICT
}
