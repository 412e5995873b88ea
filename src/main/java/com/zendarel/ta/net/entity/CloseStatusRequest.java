/*
 * Posts a close_status change for an eid, with session_id, an optional uid and an optional
 * ebranch/is_visible pair, to the URL resolved from the request's API name. execute builds the
 * form map and runs it through a CachedRequestTask. parseResponse returns the StateCode under
 * ResponseKeys.retCode together with a "seq_num" long. That long is read from the reply's data
 * only when code.isSystemError() is true and is 0 otherwise. Parsing failures become a
 * DataException.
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

public class CloseStatusRequest implements Operation {

    @Override
    public Bundle execute(Context context, Request request) throws ResponseException, DataException {

        String url = UrlConfig.getInstance().apiUrl(request.getApiName());

        HashMap<String, String> params = new HashMap<String, String>();
        params.put("session_id", request.getString("session_id"));

        // uid is sent only when positive.
        if (request.getLong("uid") > 0) {
            params.put("uid", request.getLongAsString("uid"));
        }

        // ebranch and is_visible travel together: a positive ebranch sends both, while zero or
        // below sends neither, so is_visible is never posted on its own.
        if(request.getInt("ebranch") > 0){
            params.put("ebranch", request.getIntAsString("ebranch"));
            params.put("is_visible", request.getBooleanAsString("is_visible"));
        }

        // close_status and eid are sent on every call, whatever branch was taken above.
        params.put("close_status", request.getIntAsString("close_status"));
        params.put("eid", request.getLongAsString("eid"));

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
            // Starts at 0 so the Bundle still gets a seq_num when the code check fails or the data
            // object is missing.
            long seq_num = 0;
            if(code.isSystemError()){
                JSONObject object = response.getData();
                if(object != null){
                    // optLong falls back to 0 when "seq_num" is absent or not a number; for
                    // example, a data object of {"seq_num": 57} gives 57.
                    seq_num = object.optLong("seq_num", 0);
                }
            }

            bundle.putParcelable(ResponseKeys.retCode, code);
            // seq_num is written on every successful parse, so callers cannot tell a returned 0
            // from a missing value.
            bundle.putLong("seq_num", seq_num);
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
