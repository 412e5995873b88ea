/*
 * Searches segments inside one entity by keyword and turns the reply into a Bundle of
 * SegmentSummary objects. execute builds form parameters from the Request, sends them as a POST
 * through CachedRequestTask and passes the reply body to parseResponse. parseResponse stores the
 * StateCode and, when isSystemError() is true and total_num is positive, calls parseSegmentList on
 * the items array.
 */
package com.zendarel.ta.net.search;

import android.content.Context;
import android.os.Bundle;

import com.zendarel.ta.R;
import com.zendarel.ta.lib.datadroid.network.HttpConstants;
import com.zendarel.ta.lib.datadroid.service.RequestService.Operation;
import com.zendarel.ta.lib.datadroid.exception.DataException;
import com.zendarel.ta.lib.datadroid.exception.ResponseException;
import com.zendarel.ta.lib.datadroid.requestmanager.Request;
import com.zendarel.ta.lib.log.Logger;
import com.zendarel.ta.net.executor.CachedRequestTask;
import com.zendarel.ta.net.keys.ResponseKeys;
import com.zendarel.ta.net.model.ApiResponse;
import com.zendarel.ta.net.model.StateCode;
import com.zendarel.ta.net.model.item.entity.segment.SegmentSummary;
import com.zendarel.ta.net.urls.UrlConfig;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EntityInsideSegmentsProcessor implements Operation {
	@Override
	public Bundle execute(Context context, Request request)
			throws ResponseException, DataException {
		String url = UrlConfig.getInstance().apiUrl(request.getApiName());
		HashMap<String, String> params = new HashMap<String, String>();

		params.put("session_id", request.getString("session_id"));
		// uid is added only when positive; 0 or a negative value omits it.
		if (request.getLong("uid") > 0) {
			params.put("uid", request.getLongAsString("uid"));
		}

		params.put("eid", request.getLongAsString("eid"));
		params.put("keyword", request.getString("keyword"));
		// A negative offset is sent as "0", while a negative len drops the len field. For example,
		// offset -1 and len -1 send offset=0 and no len.
		params.put("offset", request.getInt("offset") >= 0 ? request.getIntAsString("offset") : "0");
		if (request.getInt("len") >= 0) {
			params.put("len", request.getIntAsString("len"));
		}

		CachedRequestTask search = new CachedRequestTask(context, url, request);
		search.setMethod(HttpConstants.HttpMethod.POST);
		search.setParameters(params);
		return parseResponse(context, search.execute().body);
	}

	/**
	 * Every parsing failure, JSON or otherwise, is logged and rethrown as a DataException with the
	 * localized data-error message. A StateCode is stored whenever parsing succeeds.
	 */
	private Bundle parseResponse(Context context, String response) throws DataException {
		Bundle bundle = new Bundle();
		StateCode retCode = null;
		ArrayList<SegmentSummary> segments = null;

		try {
			ApiResponse apiResponse = new ApiResponse(response);
			retCode = new StateCode(apiResponse.getRetCode());

			if (retCode.isSystemError()) {
				JSONObject data = apiResponse.getData();
				if (data != null && data.optInt("total_num", 0) > 0) {
					segments = parseSegmentList(data.optJSONArray("items"));
				}
			}

		} catch (JSONException e) {
			Logger.warn(e);
			throw new DataException(context.getString(R.string.execption_data_error));
		} catch (Exception e) {
			Logger.warn(e);
			throw new DataException(context.getString(R.string.execption_data_error));
		}

		bundle.putParcelable(ResponseKeys.retCode, retCode);
		// entity_inside_segments is present only when a list was parsed. It is missing when the
		// code check fails, when total_num is 0 or absent, or when items is missing.
		if (segments != null) {
			bundle.putParcelableArrayList("entity_inside_segments", segments);
		}
		return bundle;
	}

	/**
	 * Returns null for a null array and otherwise skips entries that are not JSON objects. The
	 * capacity is only an upper bound on the final size.
	 */
	private ArrayList<SegmentSummary> parseSegmentList(JSONArray jsonArray) {
		if (jsonArray == null || jsonArray == JSONObject.NULL) {
			return null;
		}

		int len = jsonArray.length();
		ArrayList<SegmentSummary> segments = new ArrayList<SegmentSummary>(len);
		for (int i = 0; i < len; i++) {
			JSONObject json = jsonArray.optJSONObject(i);
			if (json == null || json == JSONObject.NULL) {
				continue;
			}

			segments.add(SegmentSummary.parse(json));
		}
		return segments;
	}
}
