/*
 * Posts session_id, an optional uid, password, qq_uid and qq_access_token to the URL that
 * UrlConfig gives for the request's API name, and returns the parsed return code in a Bundle.
 * execute fills the form map and runs a CachedRequestTask. The body then goes to parseResponse,
 * which wraps it in an ApiResponse and builds a StateCode. Connection errors propagate as
 * ConnectionException and parse errors become DataException. A rejected bind is not an exception;
 * its code is returned.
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

public class QqBindRequest implements com.zendarel.ta.lib.datadroid.service.RequestService.Operation {

    @Override
    public Bundle execute(Context context, com.zendarel.ta.lib.datadroid.requestmanager.Request request)
            throws com.zendarel.ta.lib.datadroid.exception.ConnectionException, com.zendarel.ta.lib.datadroid.exception.DataException {

        String url = UrlConfig.getInstance().apiUrl(request.getApiName());
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("session_id", request.getString("session_id"));
        // uid is included only for a positive getLong("uid"); otherwise the key is absent.
        if (request.getLong("uid") > 0) {
            params.put("uid", request.getLongAsString("uid"));
        }
        params.put("password", request.getString("password"));
        // The two QQ fields are copied as strings exactly as stored in the request.
        params.put("qq_uid", request.getString("qq_uid"));
        params.put("qq_access_token", request.getString("qq_access_token"));

        CachedRequestTask task = new CachedRequestTask(context, url, request);
        task.setMethod(com.zendarel.ta.lib.datadroid.network.HttpConstants.HttpMethod.POST);
        task.setParameters(params);
        // Only the response body is parsed; the rest of the task result is ignored.
        return parseResponse(context, task.execute().body);
    }

    private Bundle parseResponse(Context context, String response) throws com.zendarel.ta.lib.datadroid.exception.DataException {
        Bundle bundle = new Bundle();
        StateCode code;
        // Whatever goes wrong while parsing, the caller gets the same DataException with the
        // localized data-error text, after the cause has been logged.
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
        // The StateCode is the Bundle's only entry, stored under ResponseKeys.retCode.
        bundle.putParcelable(ResponseKeys.retCode, code);
        return bundle;
    }
}
