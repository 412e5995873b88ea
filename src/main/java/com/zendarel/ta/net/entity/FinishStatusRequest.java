/*
 * Posts session_id and an optional uid to the URL resolved from the request's API name. It reads
 * back whether something is finished. execute sends the form through a CachedRequestTask, and
 * parseResponse returns the StateCode under ResponseKeys.retCode plus an "is_finished" boolean.
 * That boolean is taken from the reply's data only when code.isSystemError() is true. Parsing
 * failures are logged and rethrown as DataException.
 */
package com.zendarel.ta.net.entity;

import android.content.Context;
import android.os.Bundle;

import com.zendarel.ta.R;
import com.zendarel.ta.lib.datadroid.exception.DataException;
import com.zendarel.ta.lib.datadroid.network.HttpConstants;
import com.zendarel.ta.lib.datadroid.service.RequestService.Operation;
import com.zendarel.ta.lib.datadroid.exception.ResponseException;
import com.zendarel.ta.lib.datadroid.requestmanager.Request;
import com.zendarel.ta.lib.log.Logger;
import com.zendarel.ta.net.executor.CachedRequestTask;
import com.zendarel.ta.net.keys.ResponseKeys;
import com.zendarel.ta.net.model.ApiResponse;
import com.zendarel.ta.net.model.StateCode;
import com.zendarel.ta.net.urls.UrlConfig;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class FinishStatusRequest implements Operation {


    @Override
    public Bundle execute(Context context, Request request) throws ResponseException, DataException {

        String url = UrlConfig.getInstance().apiUrl(request.getApiName());

        HashMap<String, String> params = new HashMap<String, String>();
        params.put("session_id", request.getString("session_id"));

        // uid is added only when greater than zero; no other identifier is sent.
        if (request.getLong("uid") > 0) {
            params.put("uid", request.getLongAsString("uid"));
        }

        CachedRequestTask requestTask = new CachedRequestTask(context, url, request);
        requestTask.setMethod(HttpConstants.HttpMethod.POST);
        requestTask.setParameters(params);

        return parseResponse(context, requestTask.execute().body);
    }


    /*
     * Parse Response Data
     */
    private Bundle parseResponse(Context context, String jsonResponse) throws DataException {

        Bundle bundle = new Bundle();

        try {
            ApiResponse response = new ApiResponse(jsonResponse);
            StateCode code = new StateCode(response.getRetCode());
            // Defaults to false so the Bundle still carries a value when the code check fails or
            // data is missing.
            boolean is_finished = false;

            if (code.isSystemError()) {
                JSONObject data = response.getData();
                if(data != null){
                    // Any non-zero integer counts as finished: 1 or 2 gives true, while 0, a
                    // missing key or a non-numeric value (which optInt turns into 0) gives false.
                    is_finished = data.optInt("is_finished", 0) == 0 ? false : true;
                }
            }

            bundle.putParcelable(ResponseKeys.retCode, code);
            // is_finished is written on every successful parse, so a false value may also mean the
            // field was never read.
            bundle.putBoolean("is_finished", is_finished);
        } catch (JSONException exception) {
            Logger.warn(exception);
            throw new DataException(context.getString(R.string.execption_data_error));
        } catch (Exception exception) {
            Logger.warn(exception);
            throw new DataException(context.getString(R.string.execption_data_error));
        }

        return bundle;
    }
}
