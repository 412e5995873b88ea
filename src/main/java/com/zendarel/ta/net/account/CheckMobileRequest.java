/*
 * Posts the session id and mobile number, with no uid field, to the URL UrlConfig maps from the
 * request's API name, and converts the JSON reply into a Bundle. The reply body feeds
 * parseResponse, which always stores the StateCode under ResponseKeys.retCode. It adds a timeout
 * only when the code is a system error and data carries a non-negative one. Unparseable replies
 * become a DataException.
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
 * 提交手机号的请求, 返回结果中可能带有 timeout
 */
public class CheckMobileRequest implements RequestService.Operation {

    @Override
    public Bundle execute(Context context, Request request) throws ResponseException, DataException {
        String apiUrl = UrlConfig.getInstance().apiUrl(request.getApiName());
        HashMap<String, String> params = new HashMap<>();
        params.put("session_id", request.getString("session_id"));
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

        // A call in this block can throw JSONException on malformed text, and control then lands
        // in one of the catch blocks below.
        try{
            ApiResponse apiResponse = new ApiResponse(result);
            res = new StateCode(apiResponse.getRetCode());
            if(res.isSystemError()){
                JSONObject data = apiResponse.getData();
                if (data != null) {
                    // A missing timeout field yields -1, the same result as having no data object
                    // at all.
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
        // Only non-negative values are written, so a caller reading this key must first check
        // whether it exists.
        if(timeout>=0) {
            b.putInt("timeout", timeout);
        }
        return b;
    }
}
