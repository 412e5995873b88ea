/*
 * Fetches a page of users who found one hidden item, given by eid and hid, and returns them in a
 * Bundle. execute builds POST parameters from the Request and runs them through a
 * CachedRequestTask. parseResponse then reads the status code and, when present, the items list.
 * parseList converts each JSON object into a HiddenFounder. The status code is always in the
 * result under ResponseKeys.retCode; the list appears under "founders" only when one was parsed.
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
import com.zendarel.ta.net.model.item.entity.hidden.HiddenFounder;
import com.zendarel.ta.net.urls.UrlConfig;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 隐藏发现者列表
 * 
 */
public class HiddenFounderList implements com.zendarel.ta.lib.datadroid.service.RequestService.Operation {

	@Override
	public Bundle execute(Context context,
			com.zendarel.ta.lib.datadroid.requestmanager.Request request)
			throws com.zendarel.ta.lib.datadroid.exception.ConnectionException,
			com.zendarel.ta.lib.datadroid.exception.DataException {
		com.zendarel.ta.lib.datadroid.network.HttpConstants.ApiResult apiResult = null;
		String url = UrlConfig.getInstance().apiUrl(request.getApiName());
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("session_id", request.getString("session_id"));
		// uid is added only when positive; eid and hid below are always sent, whatever their
		// values.
		if (request.getLong("uid") > 0)
			params.put("uid", request.getLongAsString("uid"));

		params.put("eid", request.getLongAsString("eid"));
		params.put("hid", request.getLongAsString("hid"));
		// A negative offset falls back to "0", while a negative len omits the parameter, leaving
		// the page size to the server.
		params.put("offset", request.getInt("offset") >= 0 ? request
				.getIntAsString("offset") : "0");
		if (request.getInt("len") >= 0)
			params.put("len", request.getIntAsString("len"));

		CachedRequestTask task = new CachedRequestTask(context, url, request);
		task.setMethod(com.zendarel.ta.lib.datadroid.network.HttpConstants.HttpMethod.POST);
		task.setParameters(params);
		apiResult = task.execute();
		return parseResponse(context, apiResult.body);
	}

	private Bundle parseResponse(Context context, String response)
			throws com.zendarel.ta.lib.datadroid.exception.DataException {
		Bundle bundle = new Bundle();

		ArrayList<HiddenFounder> hiddeners = null;
		StateCode retCode = null;
		try {
			ApiResponse apiResponse = new ApiResponse(response);
			retCode = new StateCode(apiResponse.getRetCode());

			// Founders are read only when isSystemError() returns true; otherwise the result holds
			// only the status code.
			if (retCode.isSystemError()) {
				JSONObject data = apiResponse.getData();
				// When total_num is absent it defaults to 0, so the items array is not read and no
				// "founders" key is written.
				if (data != null && data.optInt("total_num", 0) > 0) {
					hiddeners = parseList(data.optJSONArray("items"));
				}
			}

		} catch (JSONException e) {
			// JSON and any other failure while reading the response are both logged and rethrown
			// as the same DataException with the localized data-error message.
			Logger.warn(e);
			throw new com.zendarel.ta.lib.datadroid.exception.DataException(context
					.getString(R.string.execption_data_error));
		} catch (Exception e) {
			Logger.warn(e);
			throw new com.zendarel.ta.lib.datadroid.exception.DataException(context
					.getString(R.string.execption_data_error));
		}

		bundle.putParcelable(ResponseKeys.retCode, retCode);
		// A null list means the key is absent, so readers of "founders" must handle a missing
		// entry.
		if (hiddeners != null)
			bundle.putParcelableArrayList("founders", hiddeners);
		return bundle;

	}

	private ArrayList<HiddenFounder> parseList(JSONArray array) {
		ArrayList<HiddenFounder> hiddeners = null;
		if (array == null || array == JSONObject.NULL)
			return null;
		// The list is sized to the array length up front, but non-object entries are skipped, so
		// its final size can be smaller: an array of three where one is a string gives two
		// founders.
		hiddeners = new ArrayList<HiddenFounder>(array.length());
		for (int i = 0; i < array.length(); i++) {
			JSONObject itemJson = array.optJSONObject(i);

			if (itemJson != null && itemJson != JSONObject.NULL) {
				HiddenFounder hiddener = HiddenFounder.parse(itemJson);
				hiddeners.add(hiddener);
			}
		}
		return hiddeners;
	}
}
