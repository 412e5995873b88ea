/*
 * Asks the server to delete one website entry by posting the session id, an optional uid and the
 * website_id, then returns the resulting state code in a Bundle. execute builds the form and runs
 * a CachedRequestTask. parseResponse reads only the ret code from the reply and ignores any data
 * object. Unparseable replies are reported as a DataException.
 */
package com.zendarel.ta.net.website;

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

/**
 * 删除网站条目的请求
 */
public class DeleteWebsiteRequest implements RequestService.Operation {

    @Override
    public Bundle execute(Context context, Request request) throws ResponseException, DataException {
        String apiUrl = UrlConfig.getInstance().apiUrl(request.getApiName());
        HashMap<String, String> params = new HashMap<>();
        params.put("session_id", request.getString("session_id"));

        if (request.getLong("uid")>0)
            params.put("uid", request.getLongAsString("uid"));

        // The id is read as an int and sent as its decimal string; unlike uid it is always
        // included, even when it is 0 or negative.
        params.put("website_id", request.getIntAsString("website_id"));

        CachedRequestTask task = new CachedRequestTask(context, apiUrl, request);
        task.setMethod(HttpConstants.HttpMethod.POST);
        task.setParameters(params);
        return parseResponse(context, task.execute().body);
    }

    private Bundle parseResponse(Context context, String result) throws DataException {
        Bundle b = new Bundle();
        StateCode res = null;

        try{
            ApiResponse apiResponse = new ApiResponse(result);
            res = new StateCode(apiResponse.getRetCode());
        }catch(JSONException e){
            Logger.warn(e);
            throw new DataException(context.getString(R.string.execption_data_error));
        }catch(Exception e){
            Logger.warn(e);
            throw new DataException(context.getString(R.string.execption_data_error));
        }

        // The Bundle carries only the StateCode, so the caller must judge the outcome of the
        // deletion from that code.
        b.putParcelable(ResponseKeys.retCode, res);
        return b;
    }
}
