/*
 * Posts session_id, an optional uid, eid and a comma-separated "fuids" list built from a long
 * array in the Request. The target URL comes from UrlConfig using the request's API name. execute
 * formats the ids, sends the map through a CachedRequestTask and passes the body to parseResponse.
 * parseResponse keeps only the StateCode under ResponseKeys.retCode. Reply-parsing failures are
 * logged and rethrown as DataException with the execption_data_error string.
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

import java.util.Arrays;
import java.util.HashMap;

import org.json.JSONException;

public class BatchFriendRequest implements Operation {

    @Override
    public Bundle execute(Context context, Request request) throws ResponseException, DataException {

        String url = UrlConfig.getInstance().apiUrl(request.getApiName());

        HashMap<String, String> params = new HashMap<String, String>();
        params.put("session_id", request.getString("session_id"));

        // uid is included only when greater than zero.
        if (request.getLong("uid") > 0) {
            params.put("uid", request.getLongAsString("uid"));
        }

        params.put("eid", request.getLongAsString("eid"));
        // Drop the surrounding brackets to send the ids as a comma-separated list
        String fuids = Arrays.toString(request.getLongArray("fuids"));
        // For ids {12, 34}, Arrays.toString gives "[12, 34]" (length 8), and substring(1, 7)
        // yields "12, 34", keeping the space after each comma. An empty array gives "[]", which
        // becomes "", so "fuids" is sent as an empty field.
        fuids = fuids.substring(1, fuids.length() - 1);
        params.put("fuids", fuids);

        CachedRequestTask requestTask = new CachedRequestTask(context, url, request);
        requestTask.setMethod(HttpConstants.HttpMethod.POST);
        requestTask.setParameters(params);

        // The raw body goes to parseResponse; a ResponseException from execute() is not caught
        // here.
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

            // Only the return code is returned; the reply carries no other field that is read.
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
