/*
 * Logs in with a mobile number and password. execute() posts both to the endpoint named by the
 * request and keeps the number in the mobile field. parseResponse builds a Session from the
 * reply's session id, that number, and the server's uid, avatar and name. The Bundle holds the
 * return code and that Session, and parse failures become DataException.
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

public class MobileLoginRequest implements com.zendarel.ta.lib.datadroid.service.RequestService.Operation {

	/**
	 * execute() keeps the number here so parseResponse can put it into the Session.
	 */
	private String mobile;

	@Override
	public Bundle execute(Context context, com.zendarel.ta.lib.datadroid.requestmanager.Request request)
			throws com.zendarel.ta.lib.datadroid.exception.ConnectionException, com.zendarel.ta.lib.datadroid.exception.DataException {
		String apiUrl = UrlConfig.getInstance().apiUrl(request.getApiName());
		HashMap<String, String> formData = new HashMap<String, String>();
		// The number is stored before the request runs because parseResponse, called after the
		// reply arrives, reads it back from the field.
		mobile = request.getString("mobile");
		formData.put("mobile", mobile);
		formData.put("password", request.getString("password"));

		CachedRequestTask requestTask = new CachedRequestTask(context, apiUrl, request);
		requestTask.setMethod(com.zendarel.ta.lib.datadroid.network.HttpConstants.HttpMethod.POST);
		requestTask.setParameters(formData);		

		return parseResponse(context, requestTask.execute().body);
	}
	
	private Bundle parseResponse(Context context, String response) throws com.zendarel.ta.lib.datadroid.exception.DataException {
		Bundle result = new Bundle();
		StateCode error = null;
		Session session = null;
		
		try {
			ApiResponse apiResponse = new ApiResponse(response);
			String sessionId = apiResponse.getSessionId();
			error = new StateCode(apiResponse.getRetCode());
			// This is read regardless of the return code. With no data object the uid is -1 and
			// avatar and name are null, but a Session is still created and returned.
			long uid = apiResponse.getData() != null ? apiResponse.getData().optLong("uid", -1) : -1;
			session = new Session(sessionId, mobile, uid, apiResponse.getData() != null ? apiResponse.getData().optString("uavatar", null) : null,
					apiResponse.getData() != null ? apiResponse.getData().optString("uname", null) : null, 0);
		} catch (JSONException e) {
			Logger.warn(e);
			throw new com.zendarel.ta.lib.datadroid.exception.DataException(context.getString(R.string.execption_data_error));
		} catch (Exception e) {
			// Catching Exception as well as JSONException means any failure while building the
			// StateCode or Session is reported as the same data error.
			Logger.warn(e);
			throw new com.zendarel.ta.lib.datadroid.exception.DataException(context.getString(R.string.execption_data_error));
		}

		result.putParcelable(ResponseKeys.retCode, error);
		result.putParcelable(ResponseKeys.session, session);

		return result;
	}
}
