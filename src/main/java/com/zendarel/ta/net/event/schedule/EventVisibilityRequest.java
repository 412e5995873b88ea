/*
 * Changes who can see an event schedule entry with a POST form request. execute sends the session,
 * optional uid, event id, hid, optional rsid, a visibility type and optional user and group id
 * lists through a CachedRequestTask. parseResponse returns a Bundle holding only the reply's
 * return code.
 */
package com.zendarel.ta.net.event.schedule;

import android.content.Context;
import android.os.Bundle;

import com.zendarel.ta.R;
import com.zendarel.ta.lib.datadroid.network.HttpConstants.ApiResult;
import com.zendarel.ta.lib.datadroid.network.HttpConstants.HttpMethod;
import com.zendarel.ta.lib.datadroid.exception.ConnectionException;
import com.zendarel.ta.lib.datadroid.exception.DataException;
import com.zendarel.ta.lib.datadroid.requestmanager.Request;
import com.zendarel.ta.lib.datadroid.service.RequestService.Operation;
import com.zendarel.ta.lib.log.Logger;
import com.zendarel.ta.net.executor.CachedRequestTask;
import com.zendarel.ta.net.keys.ResponseKeys;
import com.zendarel.ta.net.model.ApiResponse;
import com.zendarel.ta.net.model.StateCode;
import com.zendarel.ta.net.urls.UrlConfig;

import java.util.Arrays;
import java.util.HashMap;

import org.json.JSONException;

public class EventVisibilityRequest implements Operation {

	@Override
	public Bundle execute(Context context, Request request) throws ConnectionException, DataException {

		String apiUrl = UrlConfig.getInstance().apiUrl(request.getApiName());

		HashMap<String, String> params = new HashMap<String, String>();
		params.put("session_id", request.getString("session_id"));
		// uid and rsid are sent only when above zero, while eid and hid are always sent.
		if (request.getLong("uid") > 0L) {
			params.put("uid", request.getLongAsString("uid"));
		}
		params.put("eid", request.getLongAsString("eid"));
		params.put("hid", request.getLongAsString("hid"));
		if (request.getLong("rsid") > 0L) {
			params.put("rsid", request.getLongAsString("rsid"));
		}
		// visible_type is always present, and the id lists below are added only when non-null and
		// non-empty.
		params.put("visible_type", request.getIntAsString("visible_type"));
		long[] visibleUIDs = request.getLongArray("visible_uids");
		if (visibleUIDs != null && visibleUIDs.length > 0) {
			// Arrays.toString turns {3, 8} into "[3, 8]" and the substring strips the brackets, so
			// the server receives "3, 8", with a space after each comma.
			String visibleUIDsString = Arrays.toString(visibleUIDs);
			params.put("visible_uids", visibleUIDsString.substring(1, visibleUIDsString.length() - 1));
		}
		long[] visibleGIDs = request.getLongArray("visible_gids");
		if (visibleGIDs != null && visibleGIDs.length > 0) {
			String visibleGIDsString = Arrays.toString(visibleGIDs);
			// Group ids use the same flattening; an empty array sends no visible_gids key at all.
			params.put("visible_gids", visibleGIDsString.substring(1, visibleGIDsString.length() - 1));
		}

		CachedRequestTask requestTask = new CachedRequestTask(context, apiUrl, request);
		requestTask.setMethod(HttpMethod.POST);
		requestTask.setParameters(params);
		// Form parameters with POST are used here, not multipart, since no file is sent.
		ApiResult apiResult = requestTask.execute();

		return parseResponse(context, apiResult.body);
	}

	/**
	 * Every exception while parsing is logged and mapped to the same localized DataException.
	 */
	private Bundle parseResponse(Context context, String response) throws DataException {
		Bundle bundle = new Bundle();
		StateCode newRetCode = null;
		try {
			ApiResponse apiResponse = new ApiResponse(response);
			newRetCode = new StateCode(apiResponse.getRetCode());
		} catch (JSONException e) {
			Logger.warn(e);
			throw new DataException(context.getString(R.string.execption_data_error));
		} catch (Exception e) {
			Logger.warn(e);
			throw new DataException(context.getString(R.string.execption_data_error));
		}

		// The Bundle carries only the return code, which is never null once parsing succeeds.
		bundle.putParcelable(ResponseKeys.retCode, newRetCode);
		return bundle;
	}

}
