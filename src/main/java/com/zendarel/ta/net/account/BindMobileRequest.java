/*
 * Posts session_id, an optional uid, mobile, captcha and password to the endpoint that UrlConfig
 * maps from the request's API name, and turns the reply into a Bundle. execute builds the form map
 * and the CachedRequestTask, then passes the response body to parseResponse. parseResponse keeps
 * only the StateCode. A failed connection leaves as ConnectionException and an unreadable body as
 * DataException. A non-success code is returned normally for the caller to check.
 */
package com.zendarel.ta.net.account;

import android.content.Context;
import android.os.Bundle;

import com.zendarel.ta.R;
import com.zendarel.ta.lib.log.Logger;
import com.zendarel.ta.net.executor.CachedRequestTask;
import com.zendarel.ta.net.keys.ResponseKeys;
import com.zendarel.ta.net.model.ApiResponse;
import com.zendarel.ta.net.model.StateCode;
import com.zendarel.ta.net.urls.UrlConfig;

import java.util.HashMap;

import org.json.JSONException;

public class BindMobileRequest implements com.zendarel.ta.lib.datadroid.service.RequestService.Operation {

    @Override
    public Bundle execute(Context context, com.zendarel.ta.lib.datadroid.requestmanager.Request request)
            throws com.zendarel.ta.lib.datadroid.exception.ConnectionException, com.zendarel.ta.lib.datadroid.exception.DataException {

        // The endpoint is chosen by the API name stored in the request, not by this class.
        String url = UrlConfig.getInstance().apiUrl(request.getApiName());
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("session_id", request.getString("session_id"));
        // When getLong("uid") is zero or below, no uid key goes out; the server gets session_id plus the
        // three form fields.
        if (request.getLong("uid") > 0) {
            params.put("uid", request.getLongAsString("uid"));
        }
        params.put("mobile", request.getString("mobile"));
        params.put("captcha", request.getString("captcha"));
        params.put("password", request.getString("password"));

        CachedRequestTask task = new CachedRequestTask(context, url, request);
        task.setMethod(com.zendarel.ta.lib.datadroid.network.HttpConstants.HttpMethod.POST);
        task.setParameters(params);
        // Only the body of the executed task's result is used; nothing else from it reaches the
        // Bundle.
        return parseResponse(context, task.execute().body);
    }

    private Bundle parseResponse(Context context, String response) throws com.zendarel.ta.lib.datadroid.exception.DataException {
        Bundle bundle = new Bundle();
        StateCode code;
        // Both catch branches end the same way: the cause is logged and replaced by a
        // DataException built from the localized data-error text alone, so callers never see the
        // original exception.
        try {
            ApiResponse apiResponse = new ApiResponse(response);
            code = new StateCode(apiResponse.getRetCode());
        } catch (JSONException e) {
            Logger.warn(e);
            throw new com.zendarel.ta.lib.datadroid.exception.DataException(context.getString(R.string.execption_data_error));
        } catch (Exception e) {
            Logger.warn(e);
            throw new com.zendarel.ta.lib.datadroid.exception.DataException(context.getString(R.string.execption_data_error));
        }
        // The Bundle holds just the StateCode under ResponseKeys.retCode, whether the server
        // reported success or failure.
        bundle.putParcelable(ResponseKeys.retCode, code);
        return bundle;
    }
}
