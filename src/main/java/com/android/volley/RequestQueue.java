/*
 * Queues requests and routes them to worker threads. add numbers each request and sends those that
 * skip the cache straight to the network queue. Cacheable requests go to the cache queue, and
 * later requests for a cache key already in flight are held in waitingRequests until finish
 * releases them to the cache queue. start launches one CacheDispatcher and four NetworkDispatchers
 * that share the two queues, the cache and the delivery. By default the delivery is built on a
 * Handler for the main looper.
 */
package com.android.volley;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.Set;
import java.util.concurrent.PriorityBlockingQueue;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * 管理Request请求,调度Request到缓存队列或网络队列
 */
public final class RequestQueue {
    /**
     * 用于生成Request的序列号
     */
    private AtomicInteger sequenceGenerator;

    /**
     * 相同CacheKey的Request已在处理中时,后续Request在此等待;
     * <code>waitingRequests[cacheKey] == null</code> 表示该CacheKey的Request在处理中但没有等待者
     */
    final Map<String, Queue<Request<?>>> waitingRequests;

    /**
     * 所有已经添加到队列的Request
     */
    final Set<Request<?>> currentRequests;

    /**
     * 缓存队列
     */
    final PriorityBlockingQueue<Request<?>> cacheQueue;

    /**
     * 网络请求队列
     */
    private final PriorityBlockingQueue<Request<?>> networkQueue;

    /**
     * 缓存调度线程
     */
    private CacheDispatcher cacheDispatcher;

    /**
     * 网络调度线程
     */
    private NetworkDispatcher[] networkDispatchers;

    /**
     * 交给{@link NetworkDispatcher}使用的网络
     */
    private final Network network;

    /**
     * 缓存,作用在{@link NetworkDispatcher} 和{@link CacheDispatcher}上
     */
    private final Cache cache;

    /**
     * 响应分发器
     */
    private final ResponseDelivery delivery;

    List<Object> finishedListeners;

    /**
     * The byte argument is ignored; this behaves exactly like the two-argument constructor.
     */
    public RequestQueue(Cache cache, Network network, byte unused) {
        this(cache, network);
    }

    public RequestQueue(Cache cache, Network network) {
        this(cache, network, new ExecutorDelivery(new Handler(Looper.getMainLooper())));
    }

    private RequestQueue(Cache cache, Network network,
            ResponseDelivery delivery) {
        this.sequenceGenerator = new AtomicInteger();
        this.cacheQueue = new PriorityBlockingQueue<Request<?>>();
        this.networkQueue = new PriorityBlockingQueue<Request<?>>();
        this.waitingRequests = new HashMap<String, Queue<Request<?>>>();
        this.currentRequests = new HashSet<Request<?>>();
        this.finishedListeners = new ArrayList<Object>();
        this.cache = cache;
        this.network = network;
        // Fixed pool of four network threads; start creates one dispatcher for every slot.
        this.networkDispatchers = new NetworkDispatcher[4];
        this.delivery = delivery;
    }

    /**
     * Asks any dispatchers from an earlier start to quit before replacing them, so calling start
     * again does not leave old threads taking from the same queues. Requests added before start
     * wait in the queues until the dispatchers begin.
     */
    public final void start() {
        if (this.cacheDispatcher != null) {
            this.cacheDispatcher.quit();
        }

        for (int i = 0; i < this.networkDispatchers.length; ++i) {
            if (this.networkDispatchers[i] != null) {
                this.networkDispatchers[i].quit();
            }
        }

        this.cacheDispatcher = new CacheDispatcher(this.cacheQueue,
                this.networkQueue, this.cache, this.delivery);
        this.cacheDispatcher.start();

        for (int i = 0; i < this.networkDispatchers.length; ++i) {
            NetworkDispatcher networkDispatcher = new NetworkDispatcher(this.networkQueue,
                    this.network, this.cache, this.delivery);
            this.networkDispatchers[i] = networkDispatcher;
            networkDispatcher.start();
        }

    }

    /**
     * 取消所有已添加且满足过滤器的请求
     *
     * @param filter 当过滤器返回{@code true}时，该请求将被取消。
     */
    public final void cancelAll(RequestFilter filter) {
        // Holds the currentRequests lock while iterating, so add and finish cannot change the set
        // mid-iteration. Matching requests are not removed here; removal is left to finish.
        synchronized (this.currentRequests) {
            Iterator<Request<?>> iterator = this.currentRequests.iterator();

            while (iterator.hasNext()) {
                Request<?> request = iterator.next();
                if (filter.apply(request)) {
                    request.cancel();
                }
            }
            return;
        }
    }

    /**
     * 通过执行提供的请求过滤器选择要取消的请求集。
     */
    public interface RequestFilter {
        boolean apply(Request<?> request);
    }

    public final <T> Request<T> add(Request<T> request) {
        request.setRequestQueue(this);
        synchronized (this.currentRequests) {
            this.currentRequests.add(request);
        }

        // Sequence numbers start at 1 for the first added request and rise by one with each add,
        // across threads.
        request.setSequence(this.sequenceGenerator.incrementAndGet());
        request.addMarker("add-to-queue");
        // Without shouldCache() the request goes straight to the network queue, skipping the cache queue
        // and waitingRequests.
        if (!request.shouldCache()) {
            this.networkQueue.add(request);
            return request;
        } else {
            synchronized (this.waitingRequests) {
                String cacheKey = request.getCacheKey();
                // Trace for key k: request A finds no entry, stores k -> null and enters the cache
                // queue. B then finds k with a null queue, so a new list [B] is stored, and C is
                // appended to give [B, C]. Neither B nor C reaches a dispatcher until finish
                // removes k.
                if (this.waitingRequests.containsKey(cacheKey)) {
                    Queue<Request<?>> stagedRequests = this.waitingRequests.get(cacheKey);
                    if (stagedRequests == null) {
                        stagedRequests = new LinkedList<Request<?>>();
                    }

                    stagedRequests.add(request);
                    this.waitingRequests.put(cacheKey, stagedRequests);
                    if (VolleyLog.DEBUG) {
                        VolleyLog.v("Request for cacheKey=%s is in flight, putting on hold.", cacheKey);
                    }
                } else {
                    this.waitingRequests.put(cacheKey, null);
                    this.cacheQueue.add(request);
                }

                return request;
            }
        }
    }

    /**
     * Called by a request when it is done: it leaves currentRequests, and the requests waiting on
     * its cache key move to the cache queue, where they are answered from the cache.
     */
    final <T> void finish(Request<T> request) {
        synchronized (this.currentRequests) {
            this.currentRequests.remove(request);
        }
        // Checks shouldCache the same way add did, because only cacheable requests were registered
        // under a cache key. Continuing the trace, finishing A removes k and moves [B, C] to the
        // cache queue. A null entry means no request was waiting.
        if (request.shouldCache()) {
            synchronized (this.waitingRequests) {
                Queue<Request<?>> stagedRequests = this.waitingRequests.remove(request.getCacheKey());
                if (stagedRequests != null) {
                    this.cacheQueue.addAll(stagedRequests);
                }
            }
        }
    }
}
