/*
 * Sends session_id, an optional uid, eid and applicant_uid as POST parameters to the URL that
 * UrlConfig builds from the request's API name. The reply is reduced to a Bundle holding only its
 * StateCode. execute assembles the map and the CachedRequestTask, then hands the body to
 * parseResponse, which logs any parsing failure and rethrows it as a DataException.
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

public class ApplicantRequest implements Operation {

    @Override
    public Bundle execute(Context context, Request request) throws ResponseException, DataException {

        String url = UrlConfig.getInstance().apiUrl(request.getApiName());

        HashMap<String, String> params = new HashMap<String, String>();
        params.put("session_id", request.getString("session_id"));

        // A uid of zero or below is left out of the map entirely, so the server gets no uid field
        // rather than "0".
        if (request.getLong("uid") > 0) {
            params.put("uid", request.getLongAsString("uid"));
        }
        params.put("eid", request.getLongAsString("eid"));
        params.put("applicant_uid", request.getLongAsString("applicant_uid"));

        CachedRequestTask requestTask = new CachedRequestTask(context, url, request);
        requestTask.setMethod(HttpConstants.HttpMethod.POST);
        requestTask.setParameters(params);

        // The reply body goes straight to parseResponse; a ResponseException from execute()
        // propagates unchanged, since only parsing errors are turned into DataException.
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

            // The code is stored whatever its value, and nothing else from the reply is kept, so
            // callers must read retCode to tell success from failure.
            bundle.putParcelable(ResponseKeys.retCode, code);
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
