/*
 * Posts two lists of longs, eids and seq_nums, for the current session and returns a Bundle with
 * the server's state code. execute turns each array into a comma-separated string and sends the
 * form through a CachedRequestTask as POST. parseResponse reads the reply body into a StateCode or
 * throws DataException.
 */
package com.zendarel.ta.net.profile;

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

import java.util.Arrays;
import java.util.HashMap;

import org.json.JSONException;

public class SetEventSeqs implements Operation
{
    @Override
    public Bundle execute(Context context, Request request) throws ResponseException, DataException
    {
        String apiUrl = UrlConfig.getInstance().apiUrl(request.getApiName());
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("session_id", request.getString("session_id"));
        // uid joins the form only when above zero.
        if (request.getLong("uid") > 0)
        {
            params.put("uid", request.getLongAsString("uid"));
        }

        // Strip the surrounding brackets to send a comma-separated list
        String json = Arrays.toString(request.getLongArray("eids"));
        // Arrays.toString joins with a comma and a space, so {3, 7} becomes "[3, 7]" and then "3,
        // 7"; an empty array gives "[]" and so an empty value.
        params.put("eids", json.substring(1, json.length() - 1));

        json = Arrays.toString(request.getLongArray("seq_nums"));
        // seq_nums is encoded the same way as eids, as its own field; nothing here checks that the
        // two arrays have the same length.
        params.put("seq_nums", json.substring(1, json.length() - 1));

        CachedRequestTask task = new CachedRequestTask(context, apiUrl, request);
        task.setMethod(HttpMethod.POST);
        task.setParameters(params);
        return parseResponse(context, task.execute().body);
    }

    private Bundle parseResponse(Context context, String body) throws DataException
    {
        StateCode stateCode = null;
        Bundle data = new Bundle();
        try
        {
            ApiResponse response = new ApiResponse(body);
            stateCode = new StateCode(response.getRetCode());
        }
        catch (JSONException e)
        {
            Logger.warn(e);
            // Parsing failures of any kind are logged and rethrown as one localized DataException.
            throw new DataException(context.getString(R.string.execption_data_error));
        }
        catch (Exception e)
        {
            Logger.warn(e);
            throw new DataException(context.getString(R.string.execption_data_error));
        }
        data.putParcelable(ResponseKeys.retCode, stateCode);
        return data;
    }
}
