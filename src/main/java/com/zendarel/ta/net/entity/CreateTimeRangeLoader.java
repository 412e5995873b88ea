/*
 * Sends one POST to the API named by the request, through CachedRequestTask, and turns the JSON
 * reply into a Bundle holding the StateCode and up to two create-time strings. execute gathers
 * session_id, eid and an optional uid, then hands the response body to parseResponse. Any parsing
 * failure reaches the caller as a DataException with a localized message.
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
import com.zendarel.ta.lib.log.Logger;
import com.zendarel.ta.net.executor.CachedRequestTask;
import com.zendarel.ta.net.keys.ResponseKeys;
import com.zendarel.ta.net.model.ApiResponse;
import com.zendarel.ta.net.model.StateCode;
import com.zendarel.ta.net.urls.UrlConfig;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fetches the earliest and latest create times for the entity given by eid. Unlike the list
 * loaders, it sends no offset or len parameter.
 */
public class CreateTimeRangeLoader implements RequestService.Operation {

	@Override
	public Bundle execute(Context context, Request request) throws ConnectionException, DataException {
		final String url = UrlConfig.getInstance().apiUrl(request.getApiName());
		final HashMap<String, String> params = new HashMap<String, String>();
		
		params.put("session_id", request.getString("session_id"));
		// uid is added only when it is positive; zero or a negative value leaves the key out of
		// the request.
		if (request.getLong("uid") > 0) {
			params.put("uid", request.getLongAsString("uid"));
		}
		params.put("eid", request.getLongAsString("eid"));
		
		CachedRequestTask task = new CachedRequestTask(context, url, request);
		task.setMethod(HttpConstants.HttpMethod.POST);
		task.setParameters(params);
		
		// Nothing here catches errors from task.execute(), so they reach the caller unchanged.
		return parseResponse(context, task.execute().body);
	}
	
	private Bundle parseResponse(Context context, String response) throws DataException {
		Bundle bundle = new Bundle();
		
		StateCode retCode = null;
		String startTime = null;
		String endTime = null;
		try {
			ApiResponse resp = new ApiResponse(response);
			retCode = new StateCode(resp.getRetCode());
			
			// The data object is read only when isSystemError() returns true; otherwise the bundle
			// carries just the state code.
			if (retCode.isSystemError()) {
				JSONObject data = resp.getData();
				if (data != null) {
					// isNull is true for a missing key as well as for a JSON null, so either case
					// leaves the time null and its key out of the bundle.
					if (!data.isNull("earliest_create_time")) {
						startTime = data.optString("earliest_create_time", null);
					}
					if (!data.isNull("latest_create_time")) {
						endTime = data.optString("latest_create_time", null);
					}
				}
			}
		} catch (JSONException e) {
			Logger.warn(e);
			// Both catch branches log and throw the same DataException, so callers see one error
			// whatever the cause.
			DataException dataException = new DataException(context.getString(R.string.execption_data_error));
			throw dataException;
		} catch (Exception e) {
			Logger.warn(e);
			DataException dataException = new DataException(context.getString(R.string.execption_data_error));
			throw dataException;
		}
		
		// retCode is non-null here, since any failure before the StateCode was built has already
		// thrown.
		bundle.putParcelable(ResponseKeys.retCode, retCode);
		if (startTime != null) {
			bundle.putString("earliest_create_time", startTime);
		}
		if (endTime != null) {
			bundle.putString("latest_create_time", endTime);
		}
		
		return bundle;
	}

}
