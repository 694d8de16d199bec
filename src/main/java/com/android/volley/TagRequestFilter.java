/*
 * Serves as the RequestFilter that picks, from a RequestQueue, the requests carrying one exact tag
 * object; the queue is kept alongside, while apply looks only at the tag.
 */
package com.android.volley;

/**
 * 按tag过滤请求: 只匹配tag与给定对象相同的请求。
 */
public final class TagRequestFilter implements RequestQueue.RequestFilter {
    final RequestQueue requestQueue;
    private final Object tag;

    public TagRequestFilter(RequestQueue requestQueue, Object tag) {
        this.requestQueue = requestQueue;
        this.tag = tag;
    }

    @Override
    public final boolean apply(Request<?> request) {
        // This is an identity comparison: an equal but distinct tag object does not match, and a
        // null tag matches only requests whose tag is null.
        return request.getTag() == this.tag;
    }
}
