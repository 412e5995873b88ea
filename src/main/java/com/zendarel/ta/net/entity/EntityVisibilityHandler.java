/*
 * Posts an entity's visibility settings, a type plus optional lists of user and group ids, and
 * returns a Bundle with the parsed state code. execute turns the id arrays into comma-separated
 * text, sends the form through a CachedRequestTask, and parseResponse reads the reply.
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

import java.util.Arrays;
import java.util.HashMap;

import org.json.JSONException;

public class EntityVisibilityHandler implements Operation {

    @Override
    public Bundle execute(Context context, Request request) throws ResponseException, DataException {
        String url = UrlConfig.getInstance().apiUrl(request.getApiName());
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("session_id", request.getString("session_id"));
        // uid is left out when it is 0 or negative.
        if (request.getLong("uid") > 0) {
            params.put("uid", request.getLongAsString("uid"));
        }

        params.put("eid", request.getLongAsString("eid"));
        // visible_type is always sent, as the text that getIntAsString returns.
        params.put("visible_type", request.getIntAsString("visible_type"));
        // ids are sent comma-separated, without the brackets of Arrays.toString
        long[] visibleUids = request.getLongArray("visible_uids");
        // A null or empty array skips the key. Without this check, an empty array would give "[]",
        // which trims to an empty string.
        if (visibleUids != null && visibleUids.length > 0) {
            String str = Arrays.toString(visibleUids);
            // Example: {3, 7} becomes "[3, 7]" and is trimmed to "3, 7", so each id after the
            // first follows a comma and a space.
            params.put("visible_uids", str.substring(1, str.length() - 1));
        }
        long[] visibleGids = request.getLongArray("visible_gids");
        if (visibleGids != null && visibleGids.length > 0) {
            String str = Arrays.toString(visibleGids);
            // Group ids are trimmed the same way. The two lists are independent, so either, both
            // or neither may be sent.
            params.put("visible_gids", str.substring(1, str.length() - 1));
        }

        CachedRequestTask requestTask = new CachedRequestTask(context, url, request);
        requestTask.setMethod(HttpMethod.POST);
        requestTask.setParameters(params);

        return parseResponse(context, requestTask.execute().body);
    }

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
            // Non-JSON parse failures share the JSON branch's logging and DataException message.
            Logger.warn(e);
            throw new DataException(context.getString(R.string.execption_data_error));
        }

        // retCode is always set when execution reaches here.
        bundle.putParcelable(ResponseKeys.retCode, retCode);

        return bundle;
    }
}
