/*
 * Runs HTTP requests through Volley for the search library and lets callers cancel them. Each
 * requestAsync call finds or lazily creates a request queue keyed by the caller's tag string,
 * wraps the request in a VolleyRequest and returns an opaque RequestTag handle. Results and errors
 * go to the caller's listener, and cancelRequest uses the handle to reach the queue and cancel
 * that request.
 */
package com.yahoo.mobile.client.share.yahoosearchlibraryexternalplugin.implementations;

import android.content.Context;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.Volley;
import com.yahoo.mobile.client.share.search.SearchError;
import com.yahoo.mobile.client.share.search.interfaces.INetworkAsync;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public final class NetworkAsyncImpl implements INetworkAsync {
    /**
     * Holds one queue per distinct tag string for the life of this object; a null tag is a legal
     * HashMap key, so untagged requests share one queue.
     */
    private Map<String, RequestQueue> requestQueues = new HashMap<String, RequestQueue>();
    private Context appContext;

	public NetworkAsyncImpl(Context context) {
		// Only the application context is kept, so this object never holds the Activity or Service
		// passed in.
		this.appContext = context.getApplicationContext();
	}

	/**
	 * A new instance is made per request, so cancelRequest matches on its identity and not on its
	 * queueKey.
	 */
	private static final class RequestTag {
		// Key of the request queue the tagged request was added to
		public String queueKey;
	}

    public static final class VolleyRequest<T> extends Request<T> {

        private final INetworkAsync.Parser<T> parser;
        private final Response.Listener<T> responseListener;
        Map<String, String> headers = Collections.emptyMap();
        byte[] body;

        public VolleyRequest(
                int method, 
                String url, 
                Response.Listener<T> listener,
                Response.ErrorListener errorListener, 
                INetworkAsync.Parser<T> parser) {
            super(method, url, errorListener);
            this.responseListener = listener;
            this.parser = parser;
        }

        @Override
        protected final Response<T> parseNetworkResponse(NetworkResponse response) {
            T parsedObject = null;

            // Without a parser the request still succeeds and delivers null to the listener.
            if (parser != null) {
                // Runs on a Volley worker thread; the parser gets the raw bytes and the header
                // map.
                parsedObject = parser.parse(response.data, response.headers);
            }

            return Response.success(
                    parsedObject,
                    HttpHeaderParser.parseCacheHeaders(response));
        }

        @Override
        protected final void deliverResponse(T response) {
            responseListener.onResponse(response);
        }
        
        @Override
        public final Map<String, String> getHeaders() throws AuthFailureError {
            return headers;
        }

        @Override
        public final String getBodyContentType() {
            // The lookup is case-sensitive, so only a header keyed exactly "Content-Type"
            // overrides Volley's default. That header is still sent through getHeaders.
            if (headers.containsKey("Content-Type")) {
                return headers.get("Content-Type");
            }
            else {
                return super.getBodyContentType();
            }
        }

        @Override
        public final byte[] getBody() throws AuthFailureError {
            return body;
        }
    }

    @Override
    public final <T> Object requestAsync(
            String url,
            int method,
            Map<String, String> headers,
            byte[] body,
            final INetworkAsync.Listener<T> listener,
            final INetworkAsync.Parser<T> parser,
            int timeoutMs,
            String tag) {
        RequestQueue volleyRequestQueue = this.requestQueues.get(tag);

        // The first use of a tag creates and starts a queue, which then stays in the map for later
        // requests with the same tag.
        if (volleyRequestQueue == null) {
            volleyRequestQueue = Volley.newRequestQueue(this.appContext);
            volleyRequestQueue.start();
            this.requestQueues.put(tag, volleyRequestQueue);
        }

        Response.ErrorListener errorListener =
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        if (listener != null) {
                            // Every Volley failure, including a timeout after the retry, is
                            // reported as a SearchError that wraps the VolleyError with fixed code
                            // values.
                            listener.onError(new SearchError(-1, 
                                    4, volleyError));
                        }
                    }
                };

        Response.Listener<T> responseListener =
                new Response.Listener<T>() {

                    @Override
                    public void onResponse(T responseObj) {
                        if (listener != null) {
                            listener.onResponse(responseObj);
                        }
                    }
                };


        VolleyRequest<T> volleyRequest = new VolleyRequest<T>(
                method, 
                url, 
                responseListener, 
                errorListener, 
                parser);
        
        if (headers != null) {
            volleyRequest.headers = headers;
        }
        if (body != null) {
            volleyRequest.body = body;
        }
        
        // The handle records the queue key, so cancelRequest can find the right queue from the
        // handle alone.
        RequestTag requestTag = new RequestTag();
        requestTag.queueKey = tag;
        volleyRequest.setTag(requestTag);

        // Assign retry policy
        volleyRequest.setRetryPolicy(new DefaultRetryPolicy(timeoutMs, 1, 1.0f));

        // The request is queued only after its tag and retry policy are set.
        // DefaultRetryPolicy(timeoutMs, 1, 1.0f) allows one retry with a doubled timeout, for
        // example 5000 ms and then 10000 ms, before the error listener fires.
        volleyRequestQueue.add(volleyRequest);
        
        return requestTag;
    }

    @Override
    public final void cancelRequest(Object requestTagObj) {
        // Any object that requestAsync did not return is ignored without an error.
        if (requestTagObj instanceof RequestTag) {
            final RequestTag requestTag = (RequestTag) requestTagObj;
            RequestQueue volleyRequestQueue = this.requestQueues.get(requestTag.queueKey);
            
            if (requestTag == null) {
                throw new IllegalArgumentException("Cannot cancelAll with a null tag");
            }

            volleyRequestQueue.cancelAll(new RequestQueue.RequestFilter() {
                @Override
                public boolean apply(Request<?> request) {
                    // The identity comparison cancels only this request and leaves the others in
                    // the same queue untouched.
                    return request.getTag() == requestTag;
                }
            });
        }  
    }
    
}
