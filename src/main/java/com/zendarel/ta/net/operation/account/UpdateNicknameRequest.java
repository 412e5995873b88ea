/*
 * Changes the nickname for a session. execute() posts session_id and nickname to the endpoint
 * named by the request through CachedRequestTask. parseResponse returns only the reply's return
 * code in the result Bundle, and a reply that fails to parse becomes a DataException.
 */
package com.zendarel.ta.net.operation.account;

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

public class UpdateNicknameRequest implements com.zendarel.ta.lib.datadroid.service.RequestService.Operation {

	@Override
	public Bundle execute(Context context, com.zendarel.ta.lib.datadroid.requestmanager.Request request)
			throws com.zendarel.ta.lib.datadroid.exception.ConnectionException, com.zendarel.ta.lib.datadroid.exception.DataException {
		String apiUrl = UrlConfig.getInstance().apiUrl(request.getApiName());
		HashMap<String, String> formData = new HashMap<String, String>();
		// Both values are sent as read from the request, with no check for a missing or empty
		// nickname before the call.
		formData.put("session_id", request.getString("session_id"));
		formData.put("nickname", request.getString("nickname"));

		CachedRequestTask requestTask = new CachedRequestTask(context, apiUrl, request);
		requestTask.setMethod(com.zendarel.ta.lib.datadroid.network.HttpConstants.HttpMethod.POST);
		requestTask.setParameters(formData);		

		return parseResponse(context, requestTask.execute().body);
	}
	
	private Bundle parseResponse(Context context, String response) throws com.zendarel.ta.lib.datadroid.exception.DataException {
		Bundle result = new Bundle();
		StateCode error = null;
		
		try {
			ApiResponse apiResponse = new ApiResponse(response);
			// Only the return code is taken from the reply. Any data the server sends back is
			// ignored.
			error = new StateCode(apiResponse.getRetCode());
		} catch (JSONException e) {
			Logger.warn(e);
			throw new com.zendarel.ta.lib.datadroid.exception.DataException(context.getString(R.string.execption_data_error));
		} catch (Exception e) {
			Logger.warn(e);
			// Exceptions of every kind are logged and mapped to the localized data-error
			// DataException.
			throw new com.zendarel.ta.lib.datadroid.exception.DataException(context.getString(R.string.execption_data_error));
		}

		result.putParcelable(ResponseKeys.retCode, error);

		return result;
	}
}
