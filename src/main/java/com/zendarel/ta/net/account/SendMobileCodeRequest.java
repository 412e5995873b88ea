/*
 * Submits the session id and a mobile number as a POST form to the API URL resolved from the
 * request, then reads the JSON reply into a Bundle. execute only assembles the fields and runs the
 * CachedRequestTask. parseResponse owns the reply format: it stores the StateCode and, for a
 * system-error code whose data holds a usable timeout, that timeout. Every parse-time exception is
 * turned into a DataException.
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
public class SendMobileCodeRequest implements RequestService.Operation {

    @Override
    public Bundle execute(Context context, Request request) throws ResponseException, DataException {
        String apiUrl = UrlConfig.getInstance().apiUrl(request.getApiName());
        HashMap<String, String> params = new HashMap<>();
        params.put("session_id", request.getString("session_id"));
        // No uid is sent here; these two fields make up the whole form.
        params.put("mobile", request.getString("mobile"));

        CachedRequestTask task = new CachedRequestTask(context, apiUrl, request);
        task.setMethod(HttpConstants.HttpMethod.POST);
        task.setParameters(params);
        // Only the body string of the response is used, and this method does not inspect the HTTP
        // status.
        return parseResponse(context, task.execute().body);
    }

    private Bundle parseResponse(Context context, String result) throws DataException {
        Bundle b = new Bundle();
        // res stays null only if an exception is thrown, and that path exits by throwing, so the
        // code stored below is never null.
        StateCode res = null;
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
            throw new DataException(context.getString(R.string.execption_data_error));
        }catch(Exception e){
            Logger.warn(e);
            throw new DataException(context.getString(R.string.execption_data_error));
        }

        b.putParcelable(ResponseKeys.retCode, res);
        // A timeout of 0 counts as valid and is kept; only the -1 default and other negatives are
        // dropped.
        if(timeout>=0) {
            b.putInt("timeout", timeout);
        }
        return b;
    }
}
