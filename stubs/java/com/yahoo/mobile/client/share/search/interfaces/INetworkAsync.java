package com.yahoo.mobile.client.share.search.interfaces;

import com.yahoo.mobile.client.share.search.SearchError;

import java.util.Map;

/**
 * Stand-in for the Yahoo Search SDK's network plug-in interface (the SDK is not served by any
 * registry): sends a request and hands its parsed answer, or the error, to a listener.
 * requestAsync returns a handle that cancelRequest takes.
 */
public interface INetworkAsync {

    <T> Object requestAsync(String url, int method, Map<String, String> headers, byte[] body,
            Listener<T> listener, Parser<T> parser, int timeoutMs, String tag);

    void cancelRequest(Object requestHandle);

    interface Listener<T> {

        void onResponse(T response);

        void onError(SearchError error);
    }

    interface Parser<T> {

        T parse(byte[] data, Map<String, String> headers);
    }
}
