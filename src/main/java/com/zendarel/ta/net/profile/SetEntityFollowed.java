/*
 * Posts the entity_followed setting to the server for the session, and for uid when one is given,
 * and returns the server's return code. execute builds the form fields and runs a
 * CachedRequestTask. parseResponse turns the body into a Bundle that holds only a StateCode under
 * ResponseKeys.retCode.
 */
package com.zendarel.ta.net.profile;

import android.content.Context;
import android.os.Bundle;

import com.zendarel.ta.R;
import com.zendarel.ta.lib.datadroid.exception.DataException;
import com.zendarel.ta.lib.datadroid.exception.ResponseException;
import com.zendarel.ta.lib.datadroid.network.HttpConstants.HttpMethod;
import com.zendarel.ta.lib.datadroid.requestmanager.Request;
import com.zendarel.ta.lib.datadroid.service.RequestService.Operation;
import com.zendarel.ta.lib.log.Logger;
import com.zendarel.ta.net.keys.ResponseKeys;
import com.zendarel.ta.net.urls.UrlConfig;
import com.zendarel.ta.net.model.ApiResponse;
import com.zendarel.ta.net.model.StateCode;
import com.zendarel.ta.net.executor.CachedRequestTask;

import java.util.HashMap;

import org.json.JSONException;

public class SetEntityFollowed implements Operation {

	@Override
	public Bundle execute(Context context, Request request) throws ResponseException,
			DataException {
		String url = UrlConfig.getInstance().apiUrl(request.getApiName());
		HashMap<String, String> parameters = new HashMap<String, String>();
		// session_id。
		parameters.put("session_id", request.getString("session_id"));
		// A uid of 0 or below is not sent.
		if(request.getLong("uid") > 0){
			parameters.put("uid",  request.getLongAsString("uid"));
		}
		// The flag's text form comes from getBooleanAsString on the request, so this class does
		// not choose the format sent to the server.
		parameters.put("entity_followed", request.getBooleanAsString("entity_followed"));
		CachedRequestTask task = new CachedRequestTask(context, url, request);
		task.setMethod(HttpMethod.POST);
		task.setParameters(parameters);
		return parseResponse(context, task.execute().body);
	}

	/**
	 * A malformed body, or any other exception while reading it, is logged and rethrown as a
	 * DataException. Any return code, success or not, is passed back unchanged.
	 */
	private Bundle parseResponse(Context context, String response)
			throws DataException {
		Bundle data = new Bundle();
		StateCode rCode = null;
		try {
			ApiResponse resp = new ApiResponse(response);
			rCode = new StateCode(resp.getRetCode());
		} catch (JSONException e) {
			Logger.warn(e);
			throw new DataException(
					context.getString(R.string.execption_data_error));
		} catch (Exception e) {
			Logger.warn(e);
			throw new DataException(
					context.getString(R.string.execption_data_error));
		}
		data.putParcelable(ResponseKeys.retCode, rCode);
		return data;
	}
}
