package com.yahoo.mobile.client.share.search;

/**
 * Stand-in for the Yahoo Search SDK's SearchError (the SDK is not served by any registry): a
 * failed search request, with the command it belonged to, an error code and the cause.
 */
public class SearchError {

    private final int commandType;

    private final int errorCode;

    private final Object errorObject;

    public SearchError(int commandType, int errorCode, Object errorObject) {
        this.commandType = commandType;
        this.errorCode = errorCode;
        this.errorObject = errorObject;
    }

    @Override
    public String toString() {
        return "SearchError{commandType=" + commandType + ", errorCode=" + errorCode
                + ", errorObject=" + errorObject + "}";
    }
}
