/*
 * Runs a network request through ResponseCache when the Request enables caching and retries it on
 * ConnectionException. execute either goes straight to executeWithRetry or reads the body and
 * header records stored under the request's hash code in the group named by its request type; on a
 * miss it fetches and calls storeResponse, on a hit it rebuilds an ApiResult from the stored
 * header JSON and body. An expired hit from the database is still returned while RefreshTask
 * fetches and stores a fresh copy on another thread.
 */
package com.zendarel.ta.net.executor;

import android.content.Context;
import android.text.TextUtils;

import com.zendarel.ta.cache.RequestRecord;
import com.zendarel.ta.lib.datadroid.exception.ConnectionException;
import com.zendarel.ta.lib.datadroid.exception.ResponseException;
import com.zendarel.ta.lib.datadroid.requestmanager.Request;
import com.zendarel.ta.lib.log.Logger;
import com.zendarel.ta.lib.thread.ThreadHelper;
import com.zendarel.ta.lib.util.JsonUtil;
import com.zendarel.ta.net.api.RequestHub;
import com.zendarel.ta.net.cache.ResponseCache;
import com.zendarel.ta.net.model.ApiResponse;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class CachedRequestTask extends com.zendarel.ta.lib.datadroid.network.NetworkConnection {

    /**
     * Shared by executeWithRetry, executeMultipart and any RefreshTask built on this task, so
     * every retry in the task's life draws from the one count taken from the request.
     */
    private int retriesLeft = 0;
    Request request = null;
    private ResponseCache cache = null;


    public CachedRequestTask(Context context, String url, Request request) {
        super(context, url);
        this.request = request;
        this.retriesLeft = this.request.getRetryCount();
        // Fetching the shared cache here also sets the key prefix on first use, before execute
        // builds any key.
        this.cache = RequestHub.getInstance(context).getCache();
    }

    @Override
    public com.zendarel.ta.lib.datadroid.network.HttpConstants.ApiResult execute() throws ResponseException {
        com.zendarel.ta.lib.datadroid.network.HttpConstants.ApiResult result = null;
        int hashCode = request.hashCode();

        Logger.debug(" Execute Request");
        if (!request.isCacheEnabled()) {
            /*
             * Never hit cache
			 */
            Logger.debug("The Request(" + request.getRequestType() + ") Unenabled Cache");
            result = executeWithRetry();
        } else {
		    /*
		     * Read from cache first
			 */
            String bodyKey = ResponseCache.prefixedKey("body_" + hashCode);
            String headerKey = ResponseCache.prefixedKey("header_" + hashCode);
            // Records are grouped by request type, so removing that group through
            // RequestHub.removeCache drops every cached reply of the type.
            RequestRecord bodyRequestRecord = cache.get(bodyKey, request.getRequestType());
            RequestRecord headerRequestRecord = cache.get(headerKey, request.getRequestType());

            // Both records must exist and be non-empty; if either is missing, e.g. the header
            // expired in memory while the body did not, the request goes to the network and both
            // are rewritten.
            if (bodyRequestRecord == null || headerRequestRecord == null || TextUtils.isEmpty(bodyRequestRecord.type) || TextUtils.isEmpty(headerRequestRecord.type)) {
            /*
             * No cache content yet, run normal request
			 */
                Logger.debug("Execute Task Request(" + request.getRequestType() + ")");
                result = executeWithRetry();
                storeResponse(result);
            } else {
                /*
                 * If hit cache, return it
				 */
                Logger.debug("Hit Cache Request(" + request.getRequestType() + ") Key: " + bodyKey);

                // loaded from the database and already expired
                if (bodyRequestRecord.priority == 1 && bodyRequestRecord.uid < System.currentTimeMillis() / 1000) {
                    // The stale value is still returned below; the refresh only updates the cache
                    // for later calls.
                    refreshInBackground();
                }

                try {
                    // If the stored header text fails to parse, the exception is printed and
                    // result stays null.
                    HashMap headers = (HashMap) JsonUtil.toMap(new JSONObject(headerRequestRecord.type));
                    result = new com.zendarel.ta.lib.datadroid.network.HttpConstants.ApiResult(headers, bodyRequestRecord.type);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        return result;
    }

    /**
     * Refresh the cache in background
     */
    private void refreshInBackground() {
        ThreadHelper.execute(new RefreshTask(this));
    }

    /**
     * write cache for the request
     *
     * @param result the request result
     */
    void storeResponse(com.zendarel.ta.lib.datadroid.network.HttpConstants.ApiResult result) {
        int hashCode = request.hashCode();
        int expireSeconds = request.getCacheExpireSeconds();
        String bodyKey = ResponseCache.prefixedKey("body_" + hashCode);
        String headerKey = ResponseCache.prefixedKey("header_" + hashCode);

        // An empty body is not cached, nor one that ApiResponse fails to parse.
        if (result.body.equals("")) {
            Logger.debug("Did not Cache, The Request(" + request.getRequestType() + ") Result is failed");
        } else {
            try {
                ApiResponse apiResponse = new ApiResponse(result.body);
                if (!apiResponse.isServerError()) {
                    Logger.debug("Did not Cache, The Request(" + request.getRequestType() + ") Result is failed");
                    return;
                }
            } catch (JSONException e) {
                Logger.debug("Did not Cache, The Request(" + request.getRequestType() + ") Result is failed: " + e);
                return;
            } catch (Exception e) {
                Logger.debug("Did not Cache, The Request(" + request.getRequestType() + ") Result is failed: " + e);
                return;
            }
            Logger.debug("Set Cache Request(" + request.getRequestType() + ")");
            // Body and header share one expiry, group and storage flag, so they age together
            // unless one is evicted or removed separately.
            cache.put(bodyKey, result.body, expireSeconds, request.getRequestType(), request.isCacheStoredInDb());
            cache.put(headerKey, new JSONObject(normalizeHeaders(result.headerMap)).toString(), expireSeconds, request.getRequestType(), request.isCacheStoredInDb());
        }
    }

    /**
     * The entry under the null key is moved to "status" so the map has only string keys before it
     * becomes a JSONObject; without such an entry "status" maps to null.
     */
    private Map<String, List<String>> normalizeHeaders(Map<String, List<String>> headers) {

        Map<String, List<String>> normalizedHeaders = new HashMap<>(headers);
        List<String> status = normalizedHeaders.get(null);
        normalizedHeaders.put("status", status);
        normalizedHeaders.remove(null);

        return normalizedHeaders;
    }

    /**
     * execute the request, if failed and retry is enabled, try it again
     *
     * @return the request result
     *
     * @throws ConnectionException
     */
    final com.zendarel.ta.lib.datadroid.network.HttpConstants.ApiResult executeWithRetry() throws ResponseException {
        com.zendarel.ta.lib.datadroid.network.HttpConstants.ApiResult result = null;

        try {
            result = super.execute();
        } catch (ConnectionException e) {
            if (!request.isRetryEnabled()) {
                throw e;
            }
            // Post-decrement: with a retry count of 2 the checks see 2 and 1 and retry, then see 0
            // and rethrow, giving three attempts in all.
            if (this.retriesLeft-- > 0) {
                Logger.debug("Retry request times: %s, type: %s, hashCode: %s", this.retriesLeft, request.getRequestType(), request.hashCode());
                result = executeWithRetry();
            } else {
                throw e;
            }
        }

        return result;
    }

    @Override
    public com.zendarel.ta.lib.datadroid.network.HttpConstants.ApiResult executeMultipart() throws ResponseException {
        com.zendarel.ta.lib.datadroid.network.HttpConstants.ApiResult result = null;
        try {
            result = super.executeMultipart();
        } catch (ConnectionException e) {
            if (!request.isRetryEnabled()) {
                throw e;
            }
            // Same rule as executeWithRetry, drawing on the same counter.
            if (this.retriesLeft-- > 0) {
                Logger.debug("Retry request times: %s, type: %s, hashCode: %s", this.retriesLeft, request.getRequestType(), request.hashCode());
                result = executeMultipart();
            } else {
                throw e;
            }
        }

        return result;
    }

}
