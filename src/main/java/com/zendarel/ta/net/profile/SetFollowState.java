/*
 * Follows or unfollows the entity eid for the session by POST, and returns the server's return
 * code. execute fills the form map and runs a CachedRequestTask. parseResponse reads the reply and
 * puts its code, as a StateCode, in the returned Bundle under ResponseKeys.retCode.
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

public class SetFollowState implements Operation {

	@Override
	public Bundle execute(Context context, Request request) throws ResponseException, DataException {
		String url = UrlConfig.getInstance().apiUrl(
				request.getApiName());
		// The follow flag is written by hand as "1" for true and "0" for false. The other fields
		// use the request's own string conversions.
		HashMap<String, String> parameters = new HashMap<String, String>();
		// session_id。
		parameters.put("session_id",
				request.getString("session_id"));
		// uid is sent only when it is above 0; session_id and eid are always sent.
		if (request.getLong("uid") > 0) {
			parameters.put("uid", request.getLongAsString("uid"));
		}
		//实体id
		parameters.put("eid",
				request.getLongAsString("eid"));
		//是否关注标志。
		parameters.put("is_follow",
				request.getBoolean("is_follow") ? "1" : "0");
		CachedRequestTask task = new CachedRequestTask(context, url, request);
		task.setMethod(HttpMethod.POST);
		task.setParameters(parameters);
		return parseResponse(context, task.execute().body);
	}

	/**
	 * JSON errors and all other failures map to one DataException with the data-error string. The
	 * code itself is not checked here.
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
