/*
 * Posts a session id, a mobile number and, when positive, a uid to the endpoint named by the
 * request's API name, then turns the JSON reply into a Bundle. execute builds the form fields and
 * runs a CachedRequestTask, and parseResponse reads its body into a StateCode plus an optional
 * timeout. Any failure while parsing reaches the caller as a DataException with a localized
 * message.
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
 * 提交手机号(可附带uid)的请求, 返回结果中可能带有 timeout
 */
public class BindMobileRequest2 implements RequestService.Operation {

    @Override
    public Bundle execute(Context context, Request request) throws ResponseException, DataException {
        String apiUrl = UrlConfig.getInstance().apiUrl(request.getApiName());
        HashMap<String, String> params = new HashMap<>();
        params.put("session_id", request.getString("session_id"));

        // A uid of 0 or less is left out of the form instead of being sent.
        if (request.getLong("uid")>0)
            params.put("uid", request.getLongAsString("uid"));

        params.put("mobile", request.getString("mobile"));
        CachedRequestTask task = new CachedRequestTask(context, apiUrl, request);
        task.setMethod(HttpConstants.HttpMethod.POST);
        task.setParameters(params);
        return parseResponse(context, task.execute().body);
    }

    private Bundle parseResponse(Context context, String result) throws DataException {
        Bundle b = new Bundle();
        StateCode res = null;
        int timeout = -1;

        try{
            ApiResponse apiResponse = new ApiResponse(result);
            res = new StateCode(apiResponse.getRetCode());
            // The data object is read only when isSystemError() is true; otherwise the Bundle
            // holds just the state code.
            if(res.isSystemError()){
                JSONObject data = apiResponse.getData();
                if (data != null) {
                    // optInt returns -1 when timeout is missing or not numeric, so the key is then
                    // left out of the Bundle.
                    timeout = data.optInt("timeout", -1);
                }
            }
        }catch(JSONException e){
            Logger.warn(e);
            throw new DataException(context.getString(R.string.execption_data_error));
        }catch(Exception e){
            Logger.warn(e);
            throw new DataException(context.getString(R.string.execption_data_error));
        }

        b.putParcelable(ResponseKeys.retCode, res);
        // A timeout of 0 is still stored; since Bundle.getInt also yields 0 for a missing key,
        // readers need containsKey to tell the two apart.
        if(timeout>=0) {
            b.putInt("timeout", timeout);
        }
        return b;
    }
}
