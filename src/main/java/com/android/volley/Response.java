package com.android.volley;

/**
 * Holds either a parsed result with its cache entry or an error. error is null only for success,
 * and result and cacheEntry are null for an error response.
 */
public final class Response<T> {
    /**
     * 解析后响应的回调接口。
     */
    public interface Listener<T> {
        /**
         * 传递请求的解析响应
         */
        void onResponse(T response);
    }

    /**
     * 出错时的回调接口。
     */
    public interface ErrorListener {
        void onErrorResponse(VolleyError error);
    }

    public boolean intermediate = false;
    public final T result;
    public final Cache.Entry cacheEntry;
    public final VolleyError error;

    /**
     * 返回成功的响应,包含解析结果与缓存条目。
     *@param result the parsed response data
     */
    public static <T> Response<T> success(T result, Cache.Entry cacheEntry) {
        return new Response<T>(result, cacheEntry);
    }

    /**
     * 返回包含错误的响应。
     *
     *@param error the error
     */
    public static <T> Response<T> error(VolleyError error) {
        return new Response<T>(error);
    }

    private Response(T result, Cache.Entry cacheEntry) {
        this.result = result;
        this.cacheEntry = cacheEntry;
        this.error = null;
    }

    private Response(VolleyError error) {
        this.result = null;
        this.cacheEntry = null;
        this.error = error;
    }

    /**
     * True when the response holds a result rather than an error.
     */
    public boolean isSuccess() {
        return this.error == null;
    }
}
