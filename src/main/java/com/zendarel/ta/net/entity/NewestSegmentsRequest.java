/*
 * Loads the newest segment summaries for an entity and returns them in a Bundle under the literal
 * key newest_segments. execute maps session_id, an optional uid and reid, eid, and the offset/len
 * paging values onto POST parameters for a CachedRequestTask. parseResponse decodes the reply's
 * return code and, in the isSystemError() branch, reads total_num and items, handing items to
 * parseSegments. Malformed replies surface as a DataException built from a localized string.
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
import com.zendarel.ta.net.model.item.entity.segment.SegmentSummary;
import com.zendarel.ta.net.keys.ResponseKeys;
import com.zendarel.ta.net.urls.UrlConfig;
import com.zendarel.ta.lib.log.Logger;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NewestSegmentsRequest implements RequestService.Operation {
	@Override
	public Bundle execute(final Context context, Request request) throws ConnectionException, DataException {
		String url = UrlConfig.getInstance().apiUrl(request.getApiName());

		HashMap<String, String> params = new HashMap<String, String>();
		params.put("session_id", request.getString("session_id"));

		// A uid of zero or below is not sent at all, so the server sees no uid rather than 0.
		if (request.getLong("uid") > 0) {
			params.put("uid", request.getLongAsString("uid"));
		}
		params.put("eid", request.getLongAsString("eid"));

		// reid is optional and sent only when request.getLong("reid") is above zero. eid is always sent.
		if (request.getLong("reid") > 0) {
			params.put("reid", request.getLongAsString("reid"));
		}
		// A negative request.getInt("offset") falls back to "0", so offset is never absent. len is
		// omitted when negative.
		params.put("offset", request.getInt("offset") >= 0 ? request.getIntAsString("offset") : "0");

		if (request.getInt("len") >= 0) {
			params.put("len", request.getIntAsString("len"));
		}

		// The task receives the Request alongside the URL and parameters; only the body of its
		// result is used here.
		CachedRequestTask task = new CachedRequestTask(context, url, request);
		task.setMethod(HttpConstants.HttpMethod.POST);
		task.setParameters(params);

		return parseResponse(context, task.execute().body);
	}

	/**
	 * The return code is stored on every successful parse. newest_segments is written only when a
	 * list was produced, so readers must treat a missing key as no results.
	 */
	private Bundle parseResponse(final Context context, final String responseText) throws DataException {
		Bundle bundle = new Bundle();
		ArrayList<SegmentSummary> segments = null;
		StateCode stateCode;
		try {
			ApiResponse response = new ApiResponse(responseText);
			stateCode = new StateCode(response.getRetCode());
			if (stateCode.isSystemError()) {
				JSONObject optData = response.getData();
				if (optData != null) {
					// A positive total_num is required before items is parsed. With total_num 3
					// but no items array, parseSegments returns null and the key stays absent.
					if (optData.optInt("total_num", 0) > 0) {
						segments = this.parseSegments(optData.optJSONArray("items"));
					}
				}
			}

		} catch (JSONException e) {
			Logger.warn(e);
			throw new DataException(context.getString(R.string.execption_data_error));
		} catch (Exception e) {
			Logger.warn(e);
			throw new DataException(context.getString(R.string.execption_data_error));
		}

		bundle.putParcelable(ResponseKeys.retCode, stateCode);
		if (segments != null) {
			bundle.putParcelableArrayList("newest_segments", segments);
		}
		return bundle;
	}

	/**
	 * Returns null for a missing array. Otherwise each element that is a JSON object is parsed
	 * with SegmentSummary.parse and other elements are skipped, so the list may be shorter than
	 * the array.
	 */
	private ArrayList<SegmentSummary> parseSegments(JSONArray optaSegment) {
		ArrayList<SegmentSummary> segments = null;
		if (optaSegment != null && optaSegment != JSONObject.NULL) {
			segments = new ArrayList<SegmentSummary>(optaSegment.length());
			for (int i = 0; i < optaSegment.length(); ++i) {
				JSONObject optSegment = optaSegment.optJSONObject(i);
				if (optSegment != null && optSegment != JSONObject.NULL) {
					SegmentSummary temp = SegmentSummary.parse(optSegment);
					segments.add(temp);
				}
			}
		}
		return segments;
	}
}
