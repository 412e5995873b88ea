/*
 * Sends one POST call that acts on a single entity, named by eid, for the session user, and
 * returns only the server's state code. execute gets the endpoint from the UrlConfig singleton
 * using the request's API name. It then fills the form parameters, runs a CachedRequestTask and
 * passes the response body to parseStateBundle. That method turns the body into a Bundle holding a
 * StateCode under ResponseKeys.retCode.
 */
package com.zendarel.ta.net.entityaction;

import android.content.Context;
import android.os.Bundle;

import com.zendarel.ta.R;
import com.zendarel.ta.lib.datadroid.exception.DataException;
import com.zendarel.ta.lib.datadroid.network.HttpConstants.HttpMethod;
import com.zendarel.ta.lib.datadroid.service.RequestService;
import com.zendarel.ta.lib.datadroid.requestmanager.Request;
import com.zendarel.ta.lib.log.Logger;
import com.zendarel.ta.net.executor.CachedRequestTask;
import com.zendarel.ta.net.keys.ResponseKeys;
import com.zendarel.ta.net.model.ApiResponse;
import com.zendarel.ta.net.model.StateCode;
import com.zendarel.ta.net.urls.UrlConfig;

import java.util.HashMap;

import org.json.JSONException;

public class EntityOperationRequest implements RequestService.Operation
{
    @Override
    public Bundle execute(Context context, Request request) throws com.zendarel.ta.lib.datadroid.exception.ConnectionException, DataException
    {
        // service url
        String serviceUrl = UrlConfig.getInstance().apiUrl(request.getApiName());

        // parameters
        HashMap<String, String> parameters = new HashMap<String, String>();
        parameters.put("session_id", request.getString("session_id"));
        // uid is added only when getLong("uid") is positive; eid below is always sent.
        if (request.getLong("uid") > 0L) parameters.put("uid", request.getLongAsString("uid"));
        parameters.put("eid", request.getLongAsString("eid"));

        // The task gets the whole request as well as the URL. Method and parameters are set before
        // execute() runs it. A ConnectionException from the network call is not caught here, so it
        // leaves execute to the caller.
        CachedRequestTask task = new CachedRequestTask(context, serviceUrl, request);
        task.setMethod(HttpMethod.POST);
        task.setParameters(parameters);

        return parseStateBundle(context, task.execute().body);
    }

    /**
     * Whenever this returns, the Bundle holds a non-null StateCode. Any failure while building
     * ApiResponse or StateCode is logged and rethrown as a DataException carrying the localized
     * data-error string.
     */
    private Bundle parseStateBundle(Context context, String response) throws DataException
    {
        Bundle bundle = new Bundle();

        StateCode retCode = null;

        try
        {
            // parse response json data to bundle
            ApiResponse apiResponse = new ApiResponse(response);
            retCode = new StateCode(apiResponse.getRetCode());
        }
        catch (JSONException jsonException)
        {
            Logger.warn(jsonException);
            throw new DataException(context.getString(R.string.execption_data_error));
        }
        catch (Exception exception)
        {
            Logger.warn(exception);
            throw new DataException(context.getString(R.string.execption_data_error));
        }

        bundle.putParcelable(ResponseKeys.retCode, retCode);

        return bundle;
    }
}
