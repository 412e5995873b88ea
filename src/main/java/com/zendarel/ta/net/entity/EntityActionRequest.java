/*
 * Posts an action on one entity for the current session and returns only the server's return code.
 * execute builds the session_id, uid and eid parameters, sends them by POST through a
 * CachedRequestTask, and feeds the body to parseResponse. The resulting Bundle holds a single
 * StateCode under ResponseKeys.retCode. Nothing from the reply's data object is kept, and
 * unparseable replies raise a DataException.
 */
package com.zendarel.ta.net.entity;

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

public class EntityActionRequest implements RequestService.Operation {

	@Override
	public Bundle execute(final Context context, Request request) throws ConnectionException, DataException {
		// The URL comes from UrlConfig for the request's API name, so which server action runs
		// depends on that name rather than on this class.
		String url = UrlConfig.getInstance().apiUrl(request.getApiName());

		HashMap<String, String> params = new HashMap<String, String>();
		params.put("session_id", request.getString("session_id"));

		if (request.getLong("uid") > 0) {
			params.put("uid", request.getLongAsString("uid"));
		}
		// eid is always sent. uid is added only when request.getLong("uid") is above zero.
		params.put("eid", request.getLongAsString("eid"));

		CachedRequestTask task = new CachedRequestTask(context, url, request);
		task.setMethod(HttpConstants.HttpMethod.POST);
		task.setParameters(params);

		return parseResponse(context, task.execute().body);
	}

	/**
	 * Any exception while building the ApiResponse or StateCode is logged and replaced by a
	 * DataException built from the localized data-error string.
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
