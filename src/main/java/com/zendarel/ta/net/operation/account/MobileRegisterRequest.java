/*
 * Registers an account. execute() posts session_id, mobile, password and captcha to the endpoint
 * named by the request. parseResponse returns the reply's return code and, when the reply gives
 * one, the new uid. Exceptions while parsing are logged and turned into DataException.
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
import org.json.JSONObject;

public class MobileRegisterRequest implements com.zendarel.ta.lib.datadroid.service.RequestService.Operation {

	@Override
	public Bundle execute(Context context, com.zendarel.ta.lib.datadroid.requestmanager.Request request)
			throws com.zendarel.ta.lib.datadroid.exception.ConnectionException, com.zendarel.ta.lib.datadroid.exception.DataException {
		String apiUrl = UrlConfig.getInstance().apiUrl(request.getApiName());
		HashMap<String, String> formData = new HashMap<String, String>();
		formData.put("session_id", request.getString("session_id"));
		formData.put("mobile", request.getString("mobile"));
		formData.put("password", request.getString("password"));
		formData.put("captcha", request.getString("captcha"));

		CachedRequestTask requestTask = new CachedRequestTask(context, apiUrl, request);
		requestTask.setMethod(com.zendarel.ta.lib.datadroid.network.HttpConstants.HttpMethod.POST);
		requestTask.setParameters(formData);		

		return parseResponse(context, requestTask.execute().body);
	}
	
	private Bundle parseResponse(Context context, String response) throws com.zendarel.ta.lib.datadroid.exception.DataException {
		Bundle result = new Bundle();
		StateCode error = null;
		// -1 means no uid was found. It changes only when the state code passes isSystemError()
		// and the data object carries a uid key.
		long uid = -1;
		
		try {
			ApiResponse apiResponse = new ApiResponse(response);
			error = new StateCode(apiResponse.getRetCode());
			if (error.isSystemError()) {
				JSONObject jsonData = apiResponse.getData();
				if (jsonData != null) {
					uid = jsonData.optLong("uid", -1);
				}
			}
		} catch (JSONException e) {
			Logger.warn(e);
			throw new com.zendarel.ta.lib.datadroid.exception.DataException(context.getString(R.string.execption_data_error));
		} catch (Exception e) {
			// Other exceptions are logged and rethrown as the same DataException as JSON errors.
			Logger.warn(e);
			throw new com.zendarel.ta.lib.datadroid.exception.DataException(context.getString(R.string.execption_data_error));
		}

		result.putParcelable(ResponseKeys.retCode, error);
		// Only positive uids are stored, so 0 and the -1 default leave the uid key out. For
		// example, {"uid":1024} adds 1024 and {"uid":0} adds nothing.
		if (uid > 0) {
			result.putLong("uid", uid);
		}

		return result;
	}
}
