/*
 * Fetches a page of found hidden items from the server and returns them in a Bundle. execute
 * builds POST parameters from the Request, sends them through a CachedRequestTask and passes the
 * response body to parseResponse. parseResponse reads the status code and, when the response
 * carries one, the item list. parseList turns each JSON object in that list into a FoundHidden.
 * The status code is always placed in the result; the list is added only when one was parsed.
 */
package com.zendarel.ta.net.event.schedule;

import android.content.Context;
import android.os.Bundle;

import com.zendarel.ta.R;
import com.zendarel.ta.lib.log.Logger;
import com.zendarel.ta.net.executor.CachedRequestTask;
import com.zendarel.ta.net.keys.ResponseKeys;
import com.zendarel.ta.net.model.ApiResponse;
import com.zendarel.ta.net.model.StateCode;
import com.zendarel.ta.net.model.item.entity.hidden.FoundHidden;
import com.zendarel.ta.net.urls.UrlConfig;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 已发现隐藏列表
 * 
 */
public class FoundHiddenList implements com.zendarel.ta.lib.datadroid.service.RequestService.Operation {

	@Override
	public Bundle execute(Context context,
			com.zendarel.ta.lib.datadroid.requestmanager.Request request)
			throws com.zendarel.ta.lib.datadroid.exception.ConnectionException,
			com.zendarel.ta.lib.datadroid.exception.DataException {
		com.zendarel.ta.lib.datadroid.network.HttpConstants.ApiResult apiResult = null;
		String url = UrlConfig.getInstance().apiUrl(request.getApiName());
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("session_id", request.getString("session_id"));
		// uid is optional: it is sent only when positive, so 0 or a negative value leaves it out
		// of the request.
		if (request.getLong("uid") > 0)
			params.put("uid", request.getLongAsString("uid"));

		// A negative offset is replaced by "0", so -1 sends "0"; len, by contrast, is dropped
		// entirely when negative.
		params.put("offset", request.getInt("offset") >= 0 ? request
				.getIntAsString("offset") : "0");
		if (request.getInt("len") >= 0)
			params.put("len", request.getIntAsString("len"));

		CachedRequestTask task = new CachedRequestTask(context, url, request);
		task.setMethod(com.zendarel.ta.lib.datadroid.network.HttpConstants.HttpMethod.POST);
		task.setParameters(params);
		apiResult = task.execute();
		// The body is parsed right here on the calling thread, so a ConnectionException from the
		// task reaches the caller before any parsing.
		return parseResponse(context, apiResult.body);
	}

	private Bundle parseResponse(Context context, String response)
			throws com.zendarel.ta.lib.datadroid.exception.DataException {
		Bundle bundle = new Bundle();

		ArrayList<FoundHidden> foundHiddens = null;
		StateCode retCode = null;
		try {
			ApiResponse apiResponse = new ApiResponse(response);
			retCode = new StateCode(apiResponse.getRetCode());

			// The data block is read only when isSystemError() returns true; for any other code
			// the Bundle carries just the status.
			if (retCode.isSystemError()) {
				JSONObject data = apiResponse.getData();
				// A missing, zero or negative total_num skips the items array, so no list key is
				// written even if items are present.
				if (data != null && data.optInt("total_num", 0) > 0) {
					foundHiddens = parseList(data.optJSONArray("items"));
				}
			}

		} catch (JSONException e) {
			// Every parsing failure, JSON or otherwise, is logged and rethrown as a DataException
			// with the same localized message, so callers handle one error type.
			Logger.warn(e);
			throw new com.zendarel.ta.lib.datadroid.exception.DataException(context
					.getString(R.string.execption_data_error));
		} catch (Exception e) {
			Logger.warn(e);
			throw new com.zendarel.ta.lib.datadroid.exception.DataException(context
					.getString(R.string.execption_data_error));
		}

		bundle.putParcelable(ResponseKeys.retCode, retCode);
		// Callers must treat a missing "found_hiddens" key as "no items"; an empty list is never
		// written here, only null or parsed results.
		if (foundHiddens != null)
			bundle.putParcelableArrayList("found_hiddens",
					foundHiddens);
		return bundle;

	}

	private ArrayList<FoundHidden> parseList(JSONArray array) {
		ArrayList<FoundHidden> foundHiddens = null;
		if (array == null || array == JSONObject.NULL)
			return null;
		// Entries that are not JSON objects are skipped, so the result can be shorter than the
		// array: [{...}, 5, {...}] yields two items.
		foundHiddens = new ArrayList<FoundHidden>(array.length());
		for (int i = 0; i < array.length(); i++) {
			JSONObject itemJson = array.optJSONObject(i);

			if (itemJson != null && itemJson != JSONObject.NULL) {
				FoundHidden foundHidden = FoundHidden.parse(itemJson);
				foundHiddens.add(foundHidden);
			}
		}
		return foundHiddens;
	}
}
