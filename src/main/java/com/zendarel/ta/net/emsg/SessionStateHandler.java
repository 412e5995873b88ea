/*
 * Posts session, optional uid and eid through a CachedRequestTask and reduces the JSON reply to a
 * StateCode. execute builds the map and hands the response body straight to parseResponse. No data
 * object is ever read, so callers must decide from the code alone.
 */
package com.zendarel.ta.net.emsg;

import android.content.Context;
import android.os.Bundle;

import com.zendarel.ta.R;
import com.zendarel.ta.lib.datadroid.service.RequestService;
import com.zendarel.ta.lib.datadroid.exception.ConnectionException;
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
 * Sends a POST with session, optional uid and eid in the parameter map. The reply is reduced to its
 * return code.
 */
public class SessionStateHandler implements RequestService.Operation {
    @Override
    public Bundle execute(Context context, Request request) throws ConnectionException, DataException {
        String url = UrlConfig.getInstance().apiUrl(request.getApiName());

        HashMap<String, String> params = new HashMap<String, String>();

        params.put("session_id", request.getString("session_id"));
        // A uid of 0 or below is left out, so the server sees no uid parameter at all.
        if (request.getLong("uid") > 0) {
            params.put("uid", request.getLongAsString("uid"));
        }
        // eid is sent every time, whatever its value.
        params.put("eid", request.getLongAsString("eid"));

        CachedRequestTask task = new CachedRequestTask(context, url, request);
        task.setMethod(HttpConstants.HttpMethod.POST);
        task.setParameters(params);

        // The body string of the task result is all that parseResponse receives.
        String resp = task.execute().body;
        return parseResponse(context, resp);
    }

    /**
     * The Bundle holds only the StateCode under ResponseKeys.retCode. Any failure in ApiResponse
     * or StateCode becomes DataException, so a returned Bundle always has that key.
     */
    private Bundle parseResponse(Context context, String resp) throws DataException {
        Bundle data = new Bundle();
        try {
            ApiResponse ar = new ApiResponse(resp);
            StateCode stateCode = new StateCode(ar.getRetCode());
            data.putParcelable(ResponseKeys.retCode, stateCode);
        } catch (JSONException e) {
            // The cause is logged here because the thrown DataException carries only the localized
            // message.
            Logger.warn(e);
            throw new DataException(context.getString(R.string.execption_data_error));
        } catch (Exception e) {
            // Any other exception is handled the same way.
            Logger.warn(e);
            throw new DataException(context.getString(R.string.execption_data_error));
        }

        return data;
    }
}
