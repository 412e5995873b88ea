/*
 * Signs in with a Douban uid and access token. execute() posts both to the endpoint named by the
 * request and keeps the uid in a field. parseResponse builds a Session from the reply's session
 * id, that stored uid, and the server's uid, avatar and name. Unless parsing throws, in which case
 * a DataException is raised, the result Bundle holds the return code, the Session and an
 * is_new_user flag.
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

public class DoubanLoginRequest implements com.zendarel.ta.lib.datadroid.service.RequestService.Operation {
	
	/**
	 * execute() sets this and parseResponse reads it to build the Session, so it holds state for the
	 * call in progress on this instance.
	 */
	private String uid;

	@Override
	public Bundle execute(Context context, com.zendarel.ta.lib.datadroid.requestmanager.Request request)
			throws com.zendarel.ta.lib.datadroid.exception.ConnectionException, com.zendarel.ta.lib.datadroid.exception.DataException {
		String apiUrl = UrlConfig.getInstance().apiUrl(request.getApiName());
		HashMap<String, String> formData = new HashMap<String, String>();
		// The uid must be stored before the network call, because parseResponse reads the field
		// after the reply comes back.
		uid = request.getString("douban_uid");
		formData.put("douban_uid", uid);
		formData.put("douban_access_token", request.getString("douban_access_token"));

		CachedRequestTask requestTask = new CachedRequestTask(context, apiUrl, request);
		requestTask.setMethod(com.zendarel.ta.lib.datadroid.network.HttpConstants.HttpMethod.POST);
		requestTask.setParameters(formData);		

		return parseResponse(context, requestTask.execute().body);
	}
	
	private Bundle parseResponse(Context context, String response) throws com.zendarel.ta.lib.datadroid.exception.DataException {
		Bundle result = new Bundle();
		StateCode error = null;
		Session session = null;
		boolean isNewUser = false;
		
		try {
			ApiResponse apiResponse = new ApiResponse(response);
			String sessionId = apiResponse.getSessionId();
			error = new StateCode(apiResponse.getRetCode());
			// The data object is read whether or not the return code reports success. Without it
			// the numeric uid falls back to -1, and avatar and name fall back to null. This local
			// uid shadows the field, which is why the Session call uses this.uid for the request's
			// string uid.
			long uid = apiResponse.getData() != null ? apiResponse.getData().optLong("uid", -1) : -1;
			session = new Session(sessionId, this.uid, uid, apiResponse.getData() != null ? apiResponse.getData().optString("uavatar", null) : null,
					apiResponse.getData() != null ? apiResponse.getData().optString("uname", null) : null, 0);
			if (apiResponse.getData() != null) {
				// Any non-zero is_new_user counts as true, and a missing key gives 0 and so false.
				// For example, {"is_new_user":1} gives true and {} gives false.
				isNewUser = apiResponse.getData().optInt("is_new_user", 0) == 0 ? false : true;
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
		result.putBoolean("is_new_user", isNewUser);

		return result;
	}
}
