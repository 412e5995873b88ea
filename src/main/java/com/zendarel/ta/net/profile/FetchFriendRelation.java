/*
 * Sends a POST to the API endpoint named by the request, with the session id, an optional uid and
 * from_uid, and returns the server's return code. execute builds the form parameters and runs a
 * CachedRequestTask. parseResponse then turns the reply body into a Bundle that holds only a
 * StateCode, which callers read under ResponseKeys.retCode.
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

public class FetchFriendRelation implements Operation {

	@Override
	public Bundle execute(Context context, Request request)
			throws ResponseException, DataException {
		String url = UrlConfig.getInstance().apiUrl(request.getApiName());
		HashMap<String, String> parameters = new HashMap<String, String>();
		// session_id。
		parameters.put("session_id", request.getString("session_id"));
		// A uid of 0 or below is left out of the request entirely rather than sent as a number.
		if (request.getLong("uid") > 0)
			parameters.put("uid", request.getLongAsString("uid"));
		// from_uid。
		parameters.put("from_uid", request.getLongAsString("from_uid"));
		CachedRequestTask task = new CachedRequestTask(context, url, request);
		task.setMethod(HttpMethod.POST);
		task.setParameters(parameters);
		return parseResponse(context, task.execute().body);
	}

	/**
	 * Any failure while parsing, JSON or otherwise, becomes the same DataException with the
	 * localized data-error text. A non-success code is not thrown here but returned as it is.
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
