/*
 * Sends a POST that sets a label on a label id for the session's user, and turns the server reply
 * into a Bundle that holds only the parsed state code. execute builds the form fields from the
 * Request, hands them to a CachedRequestTask, then passes the raw response body to parseResponse.
 */
package com.zendarel.ta.net.entity;

import android.content.Context;
import android.os.Bundle;

import com.zendarel.ta.R;
import com.zendarel.ta.lib.datadroid.network.HttpConstants.HttpMethod;
import com.zendarel.ta.lib.datadroid.exception.DataException;
import com.zendarel.ta.lib.datadroid.exception.ResponseException;
import com.zendarel.ta.lib.datadroid.service.RequestService.Operation;
import com.zendarel.ta.lib.datadroid.requestmanager.Request;
import com.zendarel.ta.lib.log.Logger;
import com.zendarel.ta.net.executor.CachedRequestTask;
import com.zendarel.ta.net.keys.ResponseKeys;
import com.zendarel.ta.net.model.ApiResponse;
import com.zendarel.ta.net.model.StateCode;
import com.zendarel.ta.net.urls.UrlConfig;

import java.util.HashMap;

import org.json.JSONException;

public class EntityLabelHandler implements Operation {

    @Override
    public Bundle execute(Context context, Request request) throws ResponseException, DataException {
        String url = UrlConfig.getInstance().apiUrl(request.getApiName());
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("session_id", request.getString("session_id"));
        // uid is optional: a value of 0 or below, for example 0, leaves the key out of the form
        // instead of sending "0".
        if (request.getLong("uid") > 0) {
            params.put("uid", request.getLongAsString("uid"));
        }

        // label_id and label are always put, whatever values the Request holds for them.
        params.put("label_id", request.getLongAsString("label_id"));
        params.put("label", request.getString("label"));

        CachedRequestTask requestTask = new CachedRequestTask(context, url, request);
        requestTask.setMethod(HttpMethod.POST);
        requestTask.setParameters(params);

        return parseResponse(context, requestTask.execute().body);
    }

    /**
     * Reads only the return code from the reply; no other part of the response data reaches the
     * bundle.
     */
    private Bundle parseResponse(Context context, String responseString) throws DataException {
        Bundle bundle = new Bundle();
        StateCode retCode = null;

        try {
            ApiResponse response = new ApiResponse(responseString);
            retCode = new StateCode(response.getRetCode());

        } catch (JSONException e) {
            Logger.warn(e);
            throw new DataException(context.getString(R.string.execption_data_error));
        } catch (Exception e) {
            Logger.warn(e);
            throw new DataException(context.getString(R.string.execption_data_error));
        }

        // Reached only after parsing succeeded, so retCode is never null here and callers read the
        // outcome from this single key.
        bundle.putParcelable(ResponseKeys.retCode, retCode);

        return bundle;
    }
}
