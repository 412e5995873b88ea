/*
 * Sends session_id, an optional uid, new_mobile, captcha and password as a POST to the URL for the
 * request's API name, and reduces the reply to a StateCode in a Bundle. execute gathers the fields
 * and runs a CachedRequestTask. The body then goes through parseResponse. Network failures surface
 * as ConnectionException, and a body that cannot be read as an ApiResponse surfaces as
 * DataException. Any server return code, including an error code, comes back as a normal result.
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

public class ChangeMobileRequest implements com.zendarel.ta.lib.datadroid.service.RequestService.Operation {

    @Override
    public Bundle execute(Context context, com.zendarel.ta.lib.datadroid.requestmanager.Request request)
            throws com.zendarel.ta.lib.datadroid.exception.ConnectionException, com.zendarel.ta.lib.datadroid.exception.DataException {

        String url = UrlConfig.getInstance().apiUrl(request.getApiName());
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("session_id", request.getString("session_id"));
        // uid is optional and is sent only for a positive getLong("uid").
        if (request.getLong("uid") > 0) {
            params.put("uid", request.getLongAsString("uid"));
        }
        // The new number travels under new_mobile, not under mobile.
        params.put("new_mobile", request.getString("new_mobile"));
        params.put("captcha", request.getString("captcha"));
        params.put("password", request.getString("password"));

        CachedRequestTask task = new CachedRequestTask(context, url, request);
        task.setMethod(com.zendarel.ta.lib.datadroid.network.HttpConstants.HttpMethod.POST);
        task.setParameters(params);
        // parseResponse receives only the body string of the task result.
        return parseResponse(context, task.execute().body);
    }

    private Bundle parseResponse(Context context, String response) throws com.zendarel.ta.lib.datadroid.exception.DataException {
        Bundle bundle = new Bundle();
        StateCode code;
        // Any exception while parsing, JSON or otherwise, is logged and rethrown as a
        // DataException carrying only the localized data-error message; the original cause is not
        // attached.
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
        // Nothing besides the StateCode is copied from the response, so any data the server sends
        // is dropped.
        bundle.putParcelable(ResponseKeys.retCode, code);
        return bundle;
    }
}
