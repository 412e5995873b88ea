/*
 * Asks the server whether the entity named by eid is picked for the session user and returns the
 * state code plus a boolean. execute resolves the endpoint via UrlConfig, posts session_id, an
 * optional uid and eid through a CachedRequestTask, and passes the body to parsePickedBundle. That
 * method reads the code and, in one branch, the is_picked flag from the response data.
 */
package com.zendarel.ta.net.profile;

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
import org.json.JSONObject;

public class PickedStatusRequest implements RequestService.Operation
{
    @Override
    public Bundle execute(Context context, Request request) throws com.zendarel.ta.lib.datadroid.exception.ConnectionException, DataException
    {
        // service url
        String serviceUrl = UrlConfig.getInstance().apiUrl(request.getApiName());

        // request parameters
        HashMap<String, String> parameters = new HashMap<String, String>();
        parameters.put("session_id", request.getString("session_id"));
        if (request.getLong("uid") > 0L) parameters.put("uid", request.getLongAsString("uid"));
        parameters.put("eid", request.getLongAsString("eid"));

        // Any ConnectionException from task.execute() is not caught here and propagates to the
        // caller of execute.
        CachedRequestTask task = new CachedRequestTask(context, serviceUrl, request);
        task.setMethod(HttpMethod.POST);
        task.setParameters(parameters);

        return parsePickedBundle(context, task.execute().body);
    }

    /**
     * Returns a Bundle with a non-null StateCode under ResponseKeys.retCode and an is_picked
     * boolean. Parse failures of any kind are logged and become a DataException.
     */
    private Bundle parsePickedBundle(Context context, String response) throws DataException
    {
        Bundle bundle = new Bundle();

        StateCode retCode = null;
        boolean isPicked = false;

        try
        {
            // parse response json data to bundle
            ApiResponse apiResponse = new ApiResponse(response);
            retCode = new StateCode(apiResponse.getRetCode());
            // The data object is read only when isSystemError() returns true. For any other code,
            // is_picked stays false.
            if (retCode.isSystemError())
            {
                JSONObject data = apiResponse.getData();
                if (data != null)
                {
                    // optBoolean yields false when is_picked is absent or cannot be read as a
                    // boolean, so a malformed field never throws here.
                    isPicked = data.optBoolean("is_picked", false);
                }
            }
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
        // is_picked is always stored, so readers cannot tell a false answer from a skipped or
        // missing data object.
        bundle.putBoolean("is_picked", isPicked);

        return bundle;
    }
}
