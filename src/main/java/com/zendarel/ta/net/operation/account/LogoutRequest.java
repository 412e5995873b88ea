/*
 * Sends a logout call. execute() posts session_id, and uid when it is positive, to the endpoint
 * named by the request through CachedRequestTask. parseResponse reduces the reply to its return
 * code, so the result Bundle carries only that StateCode. A reply that cannot be parsed surfaces
 * as a DataException instead.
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

public class LogoutRequest implements com.zendarel.ta.lib.datadroid.service.RequestService.Operation {

	@Override
	public Bundle execute(Context context, com.zendarel.ta.lib.datadroid.requestmanager.Request request)
			throws com.zendarel.ta.lib.datadroid.exception.ConnectionException, com.zendarel.ta.lib.datadroid.exception.DataException {
		String apiUrl = UrlConfig.getInstance().apiUrl(request.getApiName());

		HashMap<String, String> formData = new HashMap<String, String>();
		// session_id is always sent, even if the request holds no value under that key.
		formData.put("session_id", request.getString("session_id"));
		// The uid is sent only when request.getLong("uid") is positive. Otherwise only session_id
		// identifies the caller.
		if (request.getLong("uid") > 0) {
			formData.put("uid", request.getLongAsString("uid"));
		}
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
			// The reply's data part is not read here. The caller judges success or failure from
			// the StateCode alone.
			error = new StateCode(apiResponse.getRetCode());
		} catch (JSONException e) {
			Logger.warn(e);
			throw new com.zendarel.ta.lib.datadroid.exception.DataException(context.getString(R.string.execption_data_error));
		} catch (Exception e) {
			// Any exception here, not only a JSON error, is logged and rethrown as DataException
			// with the localized data-error message.
			Logger.warn(e);
			throw new com.zendarel.ta.lib.datadroid.exception.DataException(context.getString(R.string.execption_data_error));
		}
		result.putParcelable(ResponseKeys.retCode, error);
		return result;
	}
}
