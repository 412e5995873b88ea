/*
 * Posts an open or closed flag for an entity and returns a Bundle with the parsed state code.
 * execute gathers session, optional uid, eid and the flag, sends them with POST through a
 * CachedRequestTask, and parseResponse reads the reply.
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

public class EntityOpenHandler implements Operation {

    @Override
    public Bundle execute(Context context, Request request) throws ResponseException, DataException {
        String url = UrlConfig.getInstance().apiUrl(request.getApiName());
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("session_id", request.getString("session_id"));
        // uid goes into the form only when it is greater than 0.
        if (request.getLong("uid") > 0) {
            params.put("uid", request.getLongAsString("uid"));
        }

        params.put("eid", request.getLongAsString("eid"));
        // The boolean goes into the form as the text that getBooleanAsString produces.
        params.put("is_open", request.getBooleanAsString("is_open"));

        CachedRequestTask requestTask = new CachedRequestTask(context, url, request);
        requestTask.setMethod(HttpMethod.POST);
        requestTask.setParameters(params);

        return parseResponse(context, requestTask.execute().body);
    }

    /**
     * Builds the result bundle from the reply's return code alone.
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

        // The single key callers read; it is always set when this method returns normally.
        bundle.putParcelable(ResponseKeys.retCode, retCode);

        return bundle;
    }
}
