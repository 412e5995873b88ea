package com.zendarel.ta.biz.provider;

import android.os.Bundle;

import com.zendarel.ta.lib.datadroid.requestmanager.Request;
import com.zendarel.ta.net.model.StateCode;

/**
 * Base of the providers; holds the Result type they hand to their observers.
 */
public class ProviderResults {

    /**
     * What a provider reports: the request code it answers, and the request, response data,
     * state code and retry count when it comes from a request. Without a request the caller
     * passes the code directly.
     */
    public static class Result {
        public final int requestId;
        public final Request request;
        public final Bundle data;
        public final StateCode code;
        public final int retries;

        public Result(int requestId, Request request, Bundle data, StateCode code, int retries) {
            this.requestId = requestId;
            this.request = request;
            this.data = data;
            this.code = code;
            this.retries = retries;
        }

        public Result(Request request, Bundle data, StateCode code, int retries) {
            this(request.getRequestType(), request, data, code, retries);
        }
    }
}
