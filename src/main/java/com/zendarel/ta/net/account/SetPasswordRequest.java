/*
 * Posts session_id, an optional uid and password to the URL that UrlConfig maps from the request's
 * API name, and returns the reply's StateCode in a Bundle. execute collects the fields into a form
 * map, configures a CachedRequestTask for POST and runs it. It then hands the body to
 * parseResponse. Transport errors reach the caller as ConnectionException and malformed replies as
 * DataException. A failing return code is returned, not thrown.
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

public class SetPasswordRequest implements com.zendarel.ta.lib.datadroid.service.RequestService.Operation {

    @Override
    public Bundle execute(Context context, com.zendarel.ta.lib.datadroid.requestmanager.Request request)
            throws com.zendarel.ta.lib.datadroid.exception.ConnectionException, com.zendarel.ta.lib.datadroid.exception.DataException {

        String url = UrlConfig.getInstance().apiUrl(request.getApiName());
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("session_id", request.getString("session_id"));
        // uid is sent only when getLong("uid") is above zero. For zero or a negative value the key is
        // left out, not sent as 0.
        if (request.getLong("uid") > 0) {
            params.put("uid", request.getLongAsString("uid"));
        }
        // Only password accompanies the session fields; no captcha is sent with this request.
        params.put("password", request.getString("password"));

        CachedRequestTask task = new CachedRequestTask(context, url, request);
        task.setMethod(com.zendarel.ta.lib.datadroid.network.HttpConstants.HttpMethod.POST);
        task.setParameters(params);
        // The body string of the task result is the only part passed on for parsing.
        return parseResponse(context, task.execute().body);
    }

    private Bundle parseResponse(Context context, String response) throws com.zendarel.ta.lib.datadroid.exception.DataException {
        Bundle bundle = new Bundle();
        StateCode code;
        // Any exception from building the ApiResponse or the StateCode is logged and rethrown as a
        // DataException holding only the localized data-error text.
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
        // Just the StateCode goes into the Bundle, under ResponseKeys.retCode.
        bundle.putParcelable(ResponseKeys.retCode, code);
        return bundle;
    }
}
