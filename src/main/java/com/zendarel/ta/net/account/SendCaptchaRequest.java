/*
 * Posts session_id, an optional uid and mobile to the endpoint for the request's API name, and
 * returns a Bundle with the reply's StateCode. When that code is a system error, it also returns
 * the timeout value from the reply's data object, if one is present. execute builds the form and
 * runs a CachedRequestTask, then parseResponse reads the body. A connection failure propagates as
 * ConnectionException; an unreadable body becomes DataException.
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
import org.json.JSONObject;

public class SendCaptchaRequest implements com.zendarel.ta.lib.datadroid.service.RequestService.Operation {

    @Override
    public Bundle execute(Context context, com.zendarel.ta.lib.datadroid.requestmanager.Request request)
            throws com.zendarel.ta.lib.datadroid.exception.ConnectionException, com.zendarel.ta.lib.datadroid.exception.DataException {

        String url = UrlConfig.getInstance().apiUrl(request.getApiName());

        HashMap<String, String> params = new HashMap<String, String>();
        params.put("session_id", request.getString("session_id"));
        // As in the other account requests, uid is added only for a positive getLong("uid"); zero
        // or below leaves the key out.
        if (request.getLong("uid") > 0) {
            params.put("uid", request.getLongAsString("uid"));
        }
        params.put("mobile", request.getString("mobile"));

        CachedRequestTask task = new CachedRequestTask(context, url, request);
        task.setMethod(com.zendarel.ta.lib.datadroid.network.HttpConstants.HttpMethod.POST);
        task.setParameters(params);
        return parseResponse(context, task.execute().body);
    }

    private Bundle parseResponse(Context context, String response) throws com.zendarel.ta.lib.datadroid.exception.DataException {
        Bundle bundle = new Bundle();
        StateCode code;
        // -1 marks that no timeout was found and keeps the key out of the Bundle.
        int timeout = -1;
        try {
            ApiResponse apiResponse = new ApiResponse(response);
            code = new StateCode(apiResponse.getRetCode());
            // The data object is read only for system-error codes; for any other code, a timeout
            // in the reply is ignored.
            if (code.isSystemError()) {
                JSONObject object = apiResponse.getData();
                if (object != null) {
                    // optInt falls back to -1 when timeout is missing or cannot be read as an int.
                    timeout = object.optInt("timeout", -1);
                }
            }
        } catch (JSONException e) {
            Logger.warn(e);
            throw new com.zendarel.ta.lib.datadroid.exception.DataException(context.getString(R.string.execption_data_error));
        } catch (Exception e) {
            Logger.warn(e);
            throw new com.zendarel.ta.lib.datadroid.exception.DataException(context.getString(R.string.execption_data_error));
        }
        bundle.putParcelable(ResponseKeys.retCode, code);
        // The value is kept only when it is zero or more. For example, data {"timeout":60} puts 60
        // under "timeout", while a missing key or -5 leaves the key absent.
        if (timeout >= 0) {
            bundle.putInt("timeout", timeout);
        }
        return bundle;
    }
}
