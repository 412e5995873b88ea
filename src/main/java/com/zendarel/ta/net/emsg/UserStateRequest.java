/*
 * Queries a user state for the session and returns only the server's return code. execute posts
 * session_id, plus uid when positive, through a CachedRequestTask. parseResponse parses the body
 * into an ApiResponse and stores a StateCode under ResponseKeys.retCode. The reply's data object
 * is not read, so callers learn only the outcome code, and any parse failure becomes a
 * DataException with a localized message.
 */
package com.zendarel.ta.net.emsg;

import android.content.Context;
import android.os.Bundle;

import com.zendarel.ta.R;
import com.zendarel.ta.lib.datadroid.exception.ConnectionException;
import com.zendarel.ta.lib.datadroid.exception.DataException;
import com.zendarel.ta.lib.datadroid.network.HttpConstants;
import com.zendarel.ta.lib.datadroid.requestmanager.Request;
import com.zendarel.ta.lib.datadroid.service.RequestService;
import com.zendarel.ta.net.executor.CachedRequestTask;
import com.zendarel.ta.net.model.ApiResponse;
import com.zendarel.ta.net.model.StateCode;
import com.zendarel.ta.net.keys.ResponseKeys;
import com.zendarel.ta.net.urls.UrlConfig;
import com.zendarel.ta.lib.log.Logger;

import java.util.HashMap;

import org.json.JSONException;

public class UserStateRequest implements RequestService.Operation {

	@Override
	public Bundle execute(final Context context, Request request) throws ConnectionException, DataException {
		String url = UrlConfig.getInstance().apiUrl(request.getApiName());

		HashMap<String, String> params = new HashMap<String, String>();
		params.put("session_id", request.getString("session_id"));

		// uid is sent only when request.getLong("uid") is above zero. session_id is always sent.
		if (request.getLong("uid") > 0) {
			params.put("uid", request.getLongAsString("uid"));
		}

		CachedRequestTask task = new CachedRequestTask(context, url, request);
		task.setMethod(HttpConstants.HttpMethod.POST);
		task.setParameters(params);

		return parseResponse(context, task.execute().body);
	}

	/**
	 * stateCode is assigned inside the try and every catch rethrows, so it is always set by the
	 * time it reaches putParcelable.
	 */
	private Bundle parseResponse(final Context context, final String responseText) throws DataException {
		Bundle bundle = new Bundle();
		StateCode stateCode;
		try {
			ApiResponse response = new ApiResponse(responseText);
			stateCode = new StateCode(response.getRetCode());
		} catch (JSONException e) {
			Logger.warn(e);
			throw new DataException(context.getString(R.string.execption_data_error));
		} catch (Exception e) {
			Logger.warn(e);
			throw new DataException(context.getString(R.string.execption_data_error));
		}

		bundle.putParcelable(ResponseKeys.retCode, stateCode);
		return bundle;
	}
}
