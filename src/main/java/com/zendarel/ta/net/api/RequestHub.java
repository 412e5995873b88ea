/*
 * Process-wide RequestManager built on RequestFactory that also owns the ResponseCache shared by
 * every CachedRequestTask; both the hub and the cache are created lazily with double-checked
 * locking on the same class lock. removeCache and removeCacheEntries let callers drop cached
 * replies by group or by key.
 */
package com.zendarel.ta.net.api;

import android.content.Context;

import com.zendarel.ta.lib.datadroid.requestmanager.Request;
import com.zendarel.ta.lib.datadroid.requestmanager.RequestManager;
import com.zendarel.ta.net.cache.ResponseCache;
import com.zendarel.ta.net.service.RequestFactory;

public final class RequestHub extends RequestManager {

    private static volatile RequestHub instance;
    private static volatile ResponseCache cache;

    /**
     * The Context from the first call is the one passed to the superclass; later calls return that
     * instance and ignore their argument.
     */
    public static RequestHub getInstance(Context context) {
        if (instance == null) {
            synchronized (RequestHub.class) {
                if (instance == null) {
                    instance = new RequestHub(context);
                }
            }
        }
        return instance;
    }

    private RequestHub(Context context) {
        super(context, RequestFactory.getInstance(context));
    }

    public ResponseCache getCache() {
        if (cache == null) {
            synchronized (RequestHub.class) {
                if (cache == null) {
                    // Expired database rows are purged and the global key prefix switched to
                    // "request_" before the cache is published through the volatile field, so keys
                    // built after the first getCache carry that prefix.
                    ResponseCache newCache = new ResponseCache(204800);//缓存空间为200k
                    newCache.removeExpired();
                    ResponseCache.setKeyPrefix("request_");
                    cache = newCache;
                }
            }
        }
        return cache;
    }

    public boolean removeCache(int requestHash) {
        return getCache().removeRequest(requestHash);
    }

    public boolean removeCacheEntries(int requestType, int requestHash) {
        // Keys follow the "body_"/"header_" scheme that CachedRequestTask uses; the method reports
        // true whatever the removals did.
        String key = ResponseCache.prefixedKey("body_" + requestType);
        String headerKey = ResponseCache.prefixedKey("header_" + requestType);
        getCache().removeEntry(headerKey, requestHash);
        getCache().removeEntry(key, requestHash);
        return true;
    }

    @Override
    public void addRequestListener(RequestManager.RequestListener listener, Request request) {
        super.addRequestListener(listener, request);
    }

}
