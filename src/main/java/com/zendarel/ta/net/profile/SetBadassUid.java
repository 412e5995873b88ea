/*
 * Posts a badass_uid value for the current session and returns a Bundle holding the server's state
 * code. execute fills a form from the Request and sends it through a CachedRequestTask as POST.
 * parseResponse turns the body into a StateCode, or throws DataException when it cannot be read.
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

import java.util.HashMap;

import org.json.JSONException;

public class SetBadassUid implements Operation
{

	@Override
	public Bundle execute(Context context, Request request) throws ResponseException, DataException 
	{
		String apiUrl = UrlConfig.getInstance().apiUrl(request.getApiName());
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("session_id", request.getString("session_id"));
        // The caller's uid goes into the form only when it is above zero; badass_uid below is sent
        // regardless of its value.
        if (request.getLong("uid") > 0)
        {
            params.put("uid", request.getLongAsString("uid"));
        }
        params.put("badass_uid", request.getLongAsString("badass_uid"));
        CachedRequestTask task = new CachedRequestTask(context, apiUrl, request);
        task.setMethod(HttpMethod.POST);
        task.setParameters(params);
        // Any ResponseException leaves from building or running the task, since parseResponse
        // throws only DataException.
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
            // Each failure, JSON or otherwise, is logged and replaced by the same localized
            // DataException, hiding the original cause from callers.
            throw new DataException(context.getString(R.string.execption_data_error));
        }
        catch (Exception e)
        {
            Logger.warn(e);
            throw new DataException(context.getString(R.string.execption_data_error));
        }
        // stateCode is non-null here because every failure path above throws.
        data.putParcelable(ResponseKeys.retCode, stateCode);
        return data;
    }

}
