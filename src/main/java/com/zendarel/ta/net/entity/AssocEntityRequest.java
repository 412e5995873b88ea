/*
 * Associates one entity with another on the server and reports only the outcome. execute posts
 * session_id, eid and assoc_eid, plus uid when it is positive, through a CachedRequestTask and
 * passes the reply body to parseResponse. parseResponse reads nothing beyond the return code,
 * wraps it in a StateCode stored in the Bundle, and turns any parsing failure into a DataException
 * with a localized message.
 */
package com.zendarel.ta.net.entity;

import android.content.Context;
import android.os.Bundle;

import com.zendarel.ta.R;
import com.zendarel.ta.lib.datadroid.exception.DataException;
import com.zendarel.ta.lib.datadroid.network.HttpConstants;
import com.zendarel.ta.lib.datadroid.requestmanager.Request;
import com.zendarel.ta.lib.log.Logger;
import com.zendarel.ta.net.executor.CachedRequestTask;
import com.zendarel.ta.net.keys.ResponseKeys;
import com.zendarel.ta.net.model.ApiResponse;
import com.zendarel.ta.net.model.StateCode;
import com.zendarel.ta.net.urls.UrlConfig;

import java.util.HashMap;

import org.json.JSONException;

/**
 * 关联足迹
 */
public class AssocEntityRequest implements com.zendarel.ta.lib.datadroid.service.RequestService.Operation {

    @Override
    public Bundle execute(Context context, Request request) throws com.zendarel.ta.lib.datadroid.exception.ConnectionException, DataException {
        String apiUrl = UrlConfig.getInstance().apiUrl(request.getApiName());
        HashMap<String, String> params = new HashMap<String, String>();

        params.put("session_id", request.getString("session_id"));
        if (request.getLong("uid")>0) {
            params.put("uid", request.getLongAsString("uid"));
        }
        // Both ids are sent unconditionally; unlike uid, neither gets a positivity check.
        params.put("eid", request.getLongAsString("eid"));
        params.put("assoc_eid", request.getLongAsString("assoc_eid"));

        CachedRequestTask requestTask = new CachedRequestTask(context, apiUrl, request);
        requestTask.setMethod(HttpConstants.HttpMethod.POST);
        requestTask.setParameters(params);

        return parseResponse(context, requestTask.execute().body);
    }

    private Bundle parseResponse(Context context, String responseContent) throws DataException {
        Bundle data = new Bundle();

        // This is the only value returned; its later use compiles because both catch blocks throw.
        StateCode stateCode;
        try {
            ApiResponse apiResponse = new ApiResponse(responseContent);
            stateCode = new StateCode(apiResponse.getRetCode());
        } catch (JSONException e) {
            Logger.warn(e);
            // Any JSON or other error is logged and surfaced uniformly as a DataException.
            throw new DataException(context.getString(R.string.execption_data_error));
        } catch (Exception e) {
            Logger.warn(e);
            throw new DataException(context.getString(R.string.execption_data_error));
        }
        data.putParcelable(ResponseKeys.retCode, stateCode);

        return data;
    }

}
