/*
 * Posts session_id, an optional uid and password to the endpoint that UrlConfig maps from the
 * request's API name, and returns the reply's StateCode in a Bundle. execute builds the form and
 * configures a CachedRequestTask for POST. It sends the body it gets back through parseResponse. A
 * connection problem propagates as ConnectionException and an unreadable body as DataException. A
 * wrong password shows up only in the returned code.
 */
package com.zendarel.ta.net.account;

import android.content.Context;
import android.os.Bundle;

import com.zendarel.ta.R;
import com.zendarel.ta.lib.log.Logger;
import com.zendarel.ta.net.executor.CachedRequestTask;
import com.zendarel.ta.net.keys.ResponseKeys;
import com.zendarel.ta.net.model.ApiResponse;
import com.zendarel.ta.net.model.StateCode;
import com.zendarel.ta.net.urls.UrlConfig;

import java.util.HashMap;

import org.json.JSONException;

public class VerifyPasswordRequest implements com.zendarel.ta.lib.datadroid.service.RequestService.Operation {

    @Override
    public Bundle execute(Context context, com.zendarel.ta.lib.datadroid.requestmanager.Request request)
            throws com.zendarel.ta.lib.datadroid.exception.ConnectionException, com.zendarel.ta.lib.datadroid.exception.DataException {

        String url = UrlConfig.getInstance().apiUrl(request.getApiName());
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("session_id", request.getString("session_id"));
        // A non-positive getLong("uid") means uid is omitted, not sent as zero.
        if (request.getLong("uid") > 0) {
            params.put("uid", request.getLongAsString("uid"));
        }
        // password is the only field beyond the session identifiers.
        params.put("password", request.getString("password"));

        CachedRequestTask task = new CachedRequestTask(context, url, request);
        task.setMethod(com.zendarel.ta.lib.datadroid.network.HttpConstants.HttpMethod.POST);
        task.setParameters(params);
        // Only the response body is passed on; other parts of the task result are not used.
        return parseResponse(context, task.execute().body);
    }

    private Bundle parseResponse(Context context, String response) throws com.zendarel.ta.lib.datadroid.exception.DataException {
        Bundle bundle = new Bundle();
        StateCode code;
        // Whatever is thrown while parsing is logged, and the caller gets a DataException carrying
        // just the localized data-error text.
        try {
            ApiResponse apiResponse = new ApiResponse(response);
            code = new StateCode(apiResponse.getRetCode());
        } catch (JSONException e) {
            Logger.warn(e);
            throw new com.zendarel.ta.lib.datadroid.exception.DataException(context.getString(R.string.execption_data_error));
        } catch (Exception e) {
            Logger.warn(e);
            throw new com.zendarel.ta.lib.datadroid.exception.DataException(context.getString(R.string.execption_data_error));
        }
        // The Bundle holds the StateCode under ResponseKeys.retCode and nothing else.
        bundle.putParcelable(ResponseKeys.retCode, code);
        return bundle;
    }
}
