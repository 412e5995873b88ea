/*
 * Posts the verifiable setting for the session and returns the server's return code. execute fills
 * the form map and runs a CachedRequestTask by POST. parseResponse turns the body into a Bundle
 * whose only entry is a StateCode under ResponseKeys.retCode.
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

public class SetVerifiable implements Operation {

	@Override
	public Bundle execute(Context context, Request request)
			throws ResponseException, DataException {
		String url = UrlConfig.getInstance().apiUrl(request.getApiName());
		HashMap<String, String> parameters = new HashMap<String, String>();
		// session_id。
		parameters.put("session_id", request.getString("session_id"));
		// uid is added only when it is above 0. verifiable is always sent, as text from
		// getBooleanAsString.
		if (request.getLong("uid") > 0)
			parameters.put("uid", request.getLongAsString("uid"));

		// 设置验证状态。
		parameters.put("verifiable",
				request.getBooleanAsString("verifiable"));
		CachedRequestTask task = new CachedRequestTask(context, url, request);
		task.setMethod(HttpMethod.POST);
		task.setParameters(parameters);
		return parseResponse(context, task.execute().body);
	}

	/**
	 * A body that fails to parse, or any other exception while reading it, is logged and becomes a
	 * DataException with the localized data-error message. The return code is passed back whatever
	 * it says.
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
