/*
 * Sends a mobile number to the API endpoint named by the request and turns the JSON reply into a
 * result Bundle. execute() builds the form, keeps the number in the mobile field and posts it
 * through CachedRequestTask. parseResponse then reads the reply body and wraps the session id and
 * the stored number in a Session. It adds a timeout when the reply carries one, and any exception
 * while parsing becomes a DataException.
 */
package com.zendarel.ta.net.operation.account;

import android.content.Context;
import android.os.Bundle;

import com.zendarel.ta.R;
import com.zendarel.ta.lib.log.Logger;
import com.zendarel.ta.net.executor.CachedRequestTask;
import com.zendarel.ta.net.keys.ResponseKeys;
import com.zendarel.ta.net.model.ApiResponse;
import com.zendarel.ta.net.model.Session;
import com.zendarel.ta.net.model.StateCode;
import com.zendarel.ta.net.urls.UrlConfig;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class CaptchaSessionRequest implements com.zendarel.ta.lib.datadroid.service.RequestService.Operation {
	
	private String mobile;

	@Override
	public Bundle execute(Context context, com.zendarel.ta.lib.datadroid.requestmanager.Request request)
			throws com.zendarel.ta.lib.datadroid.exception.ConnectionException, com.zendarel.ta.lib.datadroid.exception.DataException {
		String apiUrl = UrlConfig.getInstance().apiUrl(request.getApiName());
		HashMap<String, String> formData = new HashMap<String, String>();
		// execute() keeps the number here so parseResponse can put it into the Session built from the
		// reply.
		this.mobile = request.getString("mobile");
		formData.put("mobile", this.mobile);

		CachedRequestTask requestTask = new CachedRequestTask(context, apiUrl, request);
		requestTask.setMethod(com.zendarel.ta.lib.datadroid.network.HttpConstants.HttpMethod.POST);
		requestTask.setParameters(formData);		

		return parseResponse(context, requestTask.execute().body);
	}
	
	private Bundle parseResponse(Context context, String response) throws com.zendarel.ta.lib.datadroid.exception.DataException {
		Bundle result = new Bundle();
		StateCode error = null;
		// -1 means no timeout was found. It stays -1 unless the state code passes isSystemError()
		// and the data object has a timeout key.
		int timeout = -1;
		Session session = null;
		
		try {
			ApiResponse apiResponse = new ApiResponse(response);
			String sessionId = apiResponse.getSessionId();
			// The Session is built before the state code is looked at, so it goes into the result
			// whatever the return code says, as long as parsing does not throw.
			session = new Session(sessionId, mobile, -1L);
			error = new StateCode(apiResponse.getRetCode());
			if (error.isSystemError()) {
				JSONObject jsonData = apiResponse.getData();
				if (jsonData != null) {
					timeout = jsonData.optInt("timeout", -1);
				}
			}
		} catch (JSONException e) {
			Logger.warn(e);
			throw new com.zendarel.ta.lib.datadroid.exception.DataException(context.getString(R.string.execption_data_error));
		} catch (Exception e) {
			Logger.warn(e);
			throw new com.zendarel.ta.lib.datadroid.exception.DataException(context.getString(R.string.execption_data_error));
		}

		result.putParcelable(ResponseKeys.retCode, error);
		result.putParcelable(ResponseKeys.session, session);
		// A timeout of 0 is kept and only the -1 default is left out. For example, {"timeout":30}
		// adds 30, while a reply without the key adds no timeout entry at all.
		if (timeout >= 0) {
			result.putInt(ResponseKeys.timeout, timeout);
		}

		return result;
	}
}
