/*
 * Sends a session id, the new mobile number under new_mobile and, if positive, a uid as a POST
 * form, and maps the JSON reply to a Bundle. The request's API name selects the URL through
 * UrlConfig, and the response body goes to parseResponse, which stores the state code and, when
 * present, a timeout. Any exception while parsing is logged and rethrown as a DataException.
 */
package com.zendarel.ta.net.account;

import android.content.Context;
import android.os.Bundle;

import com.zendarel.ta.R;
import com.zendarel.ta.lib.datadroid.exception.DataException;
import com.zendarel.ta.lib.datadroid.exception.ResponseException;
import com.zendarel.ta.lib.datadroid.network.HttpConstants;
import com.zendarel.ta.lib.datadroid.requestmanager.Request;
import com.zendarel.ta.lib.datadroid.service.RequestService;
import com.zendarel.ta.lib.log.Logger;
import com.zendarel.ta.net.executor.CachedRequestTask;
import com.zendarel.ta.net.keys.ResponseKeys;
import com.zendarel.ta.net.model.ApiResponse;
import com.zendarel.ta.net.model.StateCode;
import com.zendarel.ta.net.urls.UrlConfig;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 提交新手机号(new_mobile)的请求, 返回结果中可能带有 timeout
 */
public class ChangeMobileRequest2 implements RequestService.Operation {

    @Override
    public Bundle execute(Context context, Request request) throws ResponseException, DataException {
        String apiUrl = UrlConfig.getInstance().apiUrl(request.getApiName());
        HashMap<String, String> params = new HashMap<>();
        params.put("session_id", request.getString("session_id"));

        // Non-positive uids are treated as absent, so the server then sees only session_id and
        // new_mobile.
        if (request.getLong("uid")>0)
            params.put("uid", request.getLongAsString("uid"));

        params.put("new_mobile", request.getString("new_mobile"));
        CachedRequestTask task = new CachedRequestTask(context, apiUrl, request);
        task.setMethod(HttpConstants.HttpMethod.POST);
        task.setParameters(params);
        return parseResponse(context, task.execute().body);
    }

    private Bundle parseResponse(Context context, String result) throws DataException {
        Bundle b = new Bundle();
        StateCode res = null;
        // The default of -1 means no timeout; it changes only on the system-error branch when a
        // data object is present.
        int timeout = -1;

        try{
            ApiResponse apiResponse = new ApiResponse(result);
            res = new StateCode(apiResponse.getRetCode());
            if(res.isSystemError()){
                JSONObject data = apiResponse.getData();
                if (data != null) {
                    timeout = data.optInt("timeout", -1);
                }
            }
        }catch(JSONException e){
            Logger.warn(e);
            // JSON errors and all other exceptions are handled the same way, which leaves
            // DataException as this parser's single failure type.
            throw new DataException(context.getString(R.string.execption_data_error));
        }catch(Exception e){
            Logger.warn(e);
            throw new DataException(context.getString(R.string.execption_data_error));
        }

        b.putParcelable(ResponseKeys.retCode, res);
        // Example: a system-error reply with data {timeout: 60} puts 60 under timeout, while a
        // negative timeout is dropped just like the default.
        if(timeout>=0) {
            b.putInt("timeout", timeout);
        }
        return b;
    }
}
