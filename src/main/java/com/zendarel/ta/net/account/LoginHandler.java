/*
 * Sends the session id, an optional uid and the password as a POST form through CachedRequestTask,
 * then turns the JSON body into a StateCode bundle. execute builds the form and runs the task;
 * parseResponse converts the body and maps every parse failure to DataException.
 */
package com.zendarel.ta.net.account;

import android.content.Context;
import android.os.Bundle;

import com.zendarel.ta.R;
import com.zendarel.ta.lib.datadroid.exception.ConnectionException;
import com.zendarel.ta.lib.datadroid.exception.DataException;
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
 * Posts the session and the password of the user
 * and returns the state code of the response.
 */
public class LoginHandler implements com.zendarel.ta.lib.datadroid.service.RequestService.Operation {

    public LoginHandler() {

    }

    @Override
    public Bundle execute(final Context context, final Request request)
            throws ConnectionException, DataException {

        String url = UrlConfig.getInstance().apiUrl(request.getApiName());

        HashMap<String, String> params = new HashMap<String, String>();
        params.put("session_id", request.getString("session_id"));
        // A uid of 0 or below is treated as absent and left out of the form; e.g. uid 42 is sent
        // as "42".
        if (request.getLong("uid") > 0) {
            params.put("uid", request.getLongAsString("uid"));
        }
        params.put("password", request.getString("password"));

        // Cache and retry behaviour come from the Request passed in, so a cache-enabled request
        // may get its reply without a network call.
        CachedRequestTask task = new CachedRequestTask(context, url, request);
        task.setMethod(com.zendarel.ta.lib.datadroid.network.HttpConstants.HttpMethod.POST);
        task.setParameters(params);

        com.zendarel.ta.lib.datadroid.network.HttpConstants.ApiResult apiResult = task.execute();

        // Connection failures are not caught here and reach the caller as ConnectionException.
        return parseResponse(context, apiResult.body);
    }

    /**
     * Both JSON and other parse errors are logged and replaced by one DataException carrying the
     * localized data-error message.
     */
    private Bundle parseResponse(Context context, String result) throws DataException {
        Bundle bundle = new Bundle();

        StateCode stateCode;
        try {
            ApiResponse apiResponse = new ApiResponse(result);
            stateCode = new StateCode(apiResponse.getRetCode());
        } catch (JSONException e) {
            Logger.warn(e);
            throw new DataException(context.getString(R.string.execption_data_error));
        } catch (Exception e) {
            Logger.warn(e);
            throw new DataException(context.getString(R.string.execption_data_error));
        }
        // The StateCode is the only value in the returned bundle.
        bundle.putParcelable(ResponseKeys.retCode, stateCode);

        return bundle;
    }

}
