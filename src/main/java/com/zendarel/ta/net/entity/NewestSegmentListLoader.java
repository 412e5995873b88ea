/*
 * Turns a paged POST reply into a Bundle holding the StateCode and, when present, a list of
 * SegmentSummary objects under newest_segments. execute maps the Request's session_id, uid, offset
 * and len to POST parameters and sends them through CachedRequestTask. parseResponse unwraps the
 * reply and, when total_num is positive, passes the items array to parseSegments. Parsing errors
 * of any kind come back as a DataException.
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
import com.zendarel.ta.net.model.item.entity.segment.SegmentSummary;
import com.zendarel.ta.net.urls.UrlConfig;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fetches a page of SegmentSummary items by POST. No eid parameter is sent, unlike the
 * entity-specific loaders.
 */
public class NewestSegmentListLoader implements RequestService.Operation {

	@Override
	public Bundle execute(Context context, Request request) throws ConnectionException, DataException {
		final String url = UrlConfig.getInstance().apiUrl(request.getApiName());
		final HashMap<String, String> params = new HashMap<String, String>();
		
		params.put("session_id", request.getString("session_id"));
		// uid goes into the request only when it is greater than zero.
		if (request.getLong("uid") > 0) {
			params.put("uid", request.getLongAsString("uid"));
		}
		
		// A negative offset becomes "0". A negative len drops the len parameter altogether.
		params.put("offset", request.getInt("offset") >= 0 ? request.getIntAsString("offset") : "0");
		if (request.getInt("len") >= 0) {
			params.put("len", request.getIntAsString("len"));
		}
		
		CachedRequestTask task = new CachedRequestTask(context, url, request);
		task.setMethod(HttpConstants.HttpMethod.POST);
		task.setParameters(params);
		
		return parseResponse(context, task.execute().body);
	}
	
	private Bundle parseResponse(Context context, String response) throws DataException {
		Bundle bundle = new Bundle();
		
		StateCode retCode = null;
		ArrayList<SegmentSummary> segments = null;
		try {
			ApiResponse resp = new ApiResponse(response);
			retCode = new StateCode(resp.getRetCode());
			
			// The data object is looked at only when isSystemError() is true; for other codes the
			// bundle holds the code alone.
			if (retCode.isSystemError()) {
				JSONObject data = resp.getData();
				if (data != null) {
					// A missing or non-numeric total_num counts as 0, which skips the items array
					// entirely, even when it holds entries.
					int totalNum = data.optInt("total_num", 0);
					if (totalNum > 0) {
						segments = parseSegments(data.optJSONArray("items"));
					}
				}
			}
		} catch (JSONException e) {
			Logger.warn(e);
			// Every exception is logged and turned into one DataException, which hides the
			// original type from the caller.
			DataException dataException = new DataException(context.getString(R.string.execption_data_error));
			throw dataException;
		} catch (Exception e) {
			Logger.warn(e);
			DataException dataException = new DataException(context.getString(R.string.execption_data_error));
			throw dataException;
		}
		
		bundle.putParcelable(ResponseKeys.retCode, retCode);
		// No newest_segments key means no list was parsed; callers must not expect an empty list
		// in that case.
		if (segments != null) {
			bundle.putParcelableArrayList("newest_segments", segments);
		}
		
		return bundle;
	}
	
	/**
	 * Yields null for a missing items array, otherwise one SegmentSummary per JSON-object element;
	 * non-object elements are dropped, so [{}, 5, {}] gives two summaries.
	 */
	private ArrayList<SegmentSummary> parseSegments(JSONArray jsonSegments) {
		ArrayList<SegmentSummary> segments = null;
		if (jsonSegments != null && jsonSegments != JSONObject.NULL) {
			// Capacity equals the array length, which is an upper bound because skipped elements
			// are not added.
			segments = new ArrayList<SegmentSummary>(jsonSegments.length());
			for (int i = 0; i < jsonSegments.length(); i++) {
				JSONObject jsonSegment = jsonSegments.optJSONObject(i);
				if (jsonSegment != null && jsonSegment != JSONObject.NULL) {
					segments.add(SegmentSummary.parse(jsonSegment));
				}
			}
		}
		
		return segments;
	}

}
