/*
 * Posts the session and an optional user id to an API endpoint, then turns the JSON reply into a
 * Bundle holding a StateCode, an update flag and, when one is sent, an avatar string. execute
 * builds the POST parameters, runs them through a CachedRequestTask and hands the body text to
 * parseResponse. parseResponse logs any failure while reading the reply and throws it as
 * DataException.
 */
package com.zendarel.ta.net.entity;

import android.content.Context;
import android.os.Bundle;

import com.zendarel.ta.R;
import com.zendarel.ta.lib.datadroid.network.HttpConstants;
import com.zendarel.ta.lib.datadroid.exception.ConnectionException;
import com.zendarel.ta.lib.datadroid.exception.DataException;
import com.zendarel.ta.lib.datadroid.requestmanager.Request;
import com.zendarel.ta.lib.log.Logger;
import com.zendarel.ta.net.executor.CachedRequestTask;
import com.zendarel.ta.net.keys.ResponseKeys;
import com.zendarel.ta.net.model.ApiResponse;
import com.zendarel.ta.net.model.StateCode;
import com.zendarel.ta.net.urls.UrlConfig;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class CheckUpdateRequest implements com.zendarel.ta.lib.datadroid.service.RequestService.Operation {
	
	@Override
	public Bundle execute(final Context context, final Request request) throws ConnectionException, DataException {
		final String myUrl = UrlConfig.getInstance().apiUrl(request.getApiName());
		final HashMap<String, String> myPostParams = new HashMap<String, String>();
		myPostParams.put("session_id", request.getString("session_id"));
		// uid is sent only when it is positive; zero or a negative value leaves it out of the
		// request.
		if (request.getLong("uid") > 0) {
			myPostParams.put("uid", request.getLongAsString("uid"));
		}
		
		final CachedRequestTask myRequestTask = new CachedRequestTask(context, myUrl, request);
		myRequestTask.setMethod(HttpConstants.HttpMethod.POST);
		myRequestTask.setParameters(myPostParams);
		// A ConnectionException from execute() passes straight out of this method; only the body
		// string of a completed call reaches the parser.
		return parseResponse(context, myRequestTask.execute().body);
	}
	
	
	private Bundle parseResponse(final Context context, final String response) throws DataException {
		final Bundle returnBundle = new Bundle();
		StateCode retCode = null;
		boolean hasUpdate = false;
		String userAvatar = null;
		try {
			final ApiResponse apiResponse = new ApiResponse(response);
			retCode = new StateCode(apiResponse.getRetCode());
			// The data object is read only when this check passes; otherwise has_update stays
			// false and no uavatar is returned.
			if (retCode.isSystemError()) {
				final JSONObject dataObj = apiResponse.getData();
				if (dataObj != null) {
					// Any non-zero integer counts as an update: 1 gives true, while 0 or a missing
					// key gives false.
					hasUpdate = dataObj.optInt("has_update", 0) != 0;
					// isNull is true both for a missing key and for a JSON null, so uavatar is
					// read only when the reply holds a real value.
					if (dataObj.isNull("uavatar") == false) {
						userAvatar = dataObj.optString("uavatar", null);
					}
				}
			}
		} catch (final JSONException e) {
			Logger.warn(e);
			throw new DataException(context.getString(R.string.execption_data_error));
		} catch (final Exception e) {
			Logger.warn(e);
			throw new DataException(context.getString(R.string.execption_data_error));
		}
		// retCode is never null here, because every failure before this point throws instead of
		// falling through.
		returnBundle.putParcelable(ResponseKeys.retCode, retCode);
		returnBundle.putBoolean("has_update", hasUpdate);
		if (userAvatar != null) {
			returnBundle.putString("uavatar", userAvatar);
		}
		
		return returnBundle;
	}
	
}
