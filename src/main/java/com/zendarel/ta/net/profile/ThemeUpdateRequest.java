/*
 * Posts a form with the session, an optional uid and a tree_theme string to the URL mapped from
 * the request's API name. It returns a Bundle with only the StateCode from the reply's return
 * code. execute builds the form and sends it through CachedRequestTask, and parseResponse reads
 * the body, turning any failure into a DataException.
 */
package com.zendarel.ta.net.profile;

import android.content.Context;
import android.os.Bundle;

import com.zendarel.ta.R;
import com.zendarel.ta.lib.log.Logger;
import com.zendarel.ta.net.urls.UrlConfig;
import com.zendarel.ta.net.keys.ResponseKeys;
import com.zendarel.ta.net.executor.CachedRequestTask;
import com.zendarel.ta.net.model.ApiResponse;
import com.zendarel.ta.net.model.StateCode;

import java.util.HashMap;

import org.json.JSONException;

public class ThemeUpdateRequest implements com.zendarel.ta.lib.datadroid.service.RequestService.Operation {

	@Override
	public Bundle execute(Context context, com.zendarel.ta.lib.datadroid.requestmanager.Request request)
			throws com.zendarel.ta.lib.datadroid.exception.ConnectionException, com.zendarel.ta.lib.datadroid.exception.DataException {
		String url = UrlConfig.getInstance().apiUrl(request.getApiName());
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("session_id", request.getString("session_id"));
		// uid is included only when getLong("uid") is positive.
		if (request.getLong("uid") > 0) {
			params.put("uid", request.getLongAsString("uid"));
		}
		// tree_theme is read as a string and put without any check on its value.
		params.put("tree_theme", request.getString("tree_theme"));

		CachedRequestTask task = new CachedRequestTask(context, url, request);
		task.setMethod(com.zendarel.ta.lib.datadroid.network.HttpConstants.HttpMethod.POST);
		task.setParameters(params);
		// The body string is the only part of the task result passed on.
		String response = task.execute().body;
		return parseResponse(context, response);
	}

	private Bundle parseResponse(Context context, String response)
			throws com.zendarel.ta.lib.datadroid.exception.DataException {
		Bundle result = new Bundle();
		try {
			ApiResponse resp = new ApiResponse(response);
			StateCode stateCode = new StateCode(resp.getRetCode());
			// The result carries no payload besides the state code under ResponseKeys.retCode.
			result.putParcelable(ResponseKeys.retCode, stateCode);
		} catch (JSONException e) {
			Logger.warn(e);
			throw new com.zendarel.ta.lib.datadroid.exception.DataException(
					context.getString(R.string.execption_data_error));
		} catch (Exception e) {
			Logger.warn(e);
			throw new com.zendarel.ta.lib.datadroid.exception.DataException(
					context.getString(R.string.execption_data_error));
		}

		return result;
	}

}
