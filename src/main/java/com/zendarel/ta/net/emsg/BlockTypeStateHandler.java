/*
 * Sends eid and block_type for one entity through a CachedRequestTask and reduces the JSON reply
 * to a StateCode. execute builds the map from the Request and passes the body to parseResponse.
 * parseResponse stores only the StateCode and never reads a data object, whatever the code.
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
 * Sends a POST with session, optional uid, eid and block_type in the parameter map, and returns only
 * the return code.
 */
public class BlockTypeStateHandler implements RequestService.Operation {
    @Override
    public Bundle execute(Context context, Request request) throws ConnectionException, DataException {
        String url = UrlConfig.getInstance().apiUrl(request.getApiName());

        HashMap<String, String> params = new HashMap<String, String>();
        params.put("session_id", request.getString("session_id"));
        // uid is optional. A value of 0 or below leaves the parameter out instead of sending "0".
        if (request.getLong("uid") > 0) {
            params.put("uid", request.getLongAsString("uid"));
        }
        // eid and block_type are always sent, read from the Request as strings with no range
        // check.
        params.put("eid", request.getLongAsString("eid"));
        params.put("block_type", request.getIntAsString("block_type"));

        CachedRequestTask task = new CachedRequestTask(context, url, request);
        task.setMethod(HttpConstants.HttpMethod.POST);
        task.setParameters(params);

        // The body string is the only part of the task result that reaches parsing.
        String resp = task.execute().body;

        return parseResponse(context, resp);
    }

    /**
     * The returned Bundle has exactly one entry, the StateCode, whatever value it carries. A body
     * that ApiResponse or StateCode cannot handle ends as DataException instead of an empty
     * Bundle.
     */
    private Bundle parseResponse(Context context, String resp) throws DataException {
        Bundle data = new Bundle();

        try {
            ApiResponse ar = new ApiResponse(resp);
            StateCode stateCode = new StateCode(ar.getRetCode());
            data.putParcelable(ResponseKeys.retCode, stateCode);
        } catch (JSONException e) {
            Logger.warn(e);
            throw new DataException(context.getString(R.string.execption_data_error));
        } catch (Exception e) {
            Logger.warn(e);
            throw new DataException(context.getString(R.string.execption_data_error));
        }
        return data;
    }
}
