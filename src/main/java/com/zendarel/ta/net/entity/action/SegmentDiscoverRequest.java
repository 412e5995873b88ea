package com.zendarel.ta.net.entity.action;

import android.content.Context;
import android.os.Bundle;

import com.zendarel.ta.R;
import com.zendarel.ta.lib.datadroid.c.b.a_2;
import com.zendarel.ta.lib.datadroid.c.b.c;
import com.zendarel.ta.lib.datadroid.exception.ConnectionException;
import com.zendarel.ta.lib.datadroid.exception.DataException;
import com.zendarel.ta.lib.datadroid.requestmanager.Request;
import com.zendarel.ta.lib.datadroid.service.RequestService.Operation;
import com.zendarel.ta.lib.log.Logger;
import com.zendarel.ta.net.executor.CachedRequestTask;
import com.zendarel.ta.net.keys.ResponseKeys;
import com.zendarel.ta.net.model.ApiResponse;
import com.zendarel.ta.net.model.StateCode;
import com.zendarel.ta.net.model.item.base.Attachment;
import com.zendarel.ta.net.model.item.entity.segment.SegmentSummary;
import com.zendarel.ta.net.model.item.lbs.Location;
import com.zendarel.ta.net.urls.UrlConfig;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Sends a segment's discover settings as multipart parameters. Returns the return code and, when
 * present, a parsed segment summary.
 */
public class SegmentDiscoverRequest implements Operation {

	@Override
	public Bundle execute(Context context, Request request) throws ConnectionException, DataException {

		String apiUrl = UrlConfig.getInstance().apiUrl(request.getRequestType());

		HashMap<String, c> params = new HashMap<String, c>();
		params.put("session_id", new c(request.getString("session_id")));
		if (request.getLong("uid") > 0L) {
			params.put("uid", new c(request.getLongAsString("uid")));
		}
		params.put("eid", new c(request.getLongAsString("eid")));
		params.put("sid", new c(request.getLongAsString("sid")));
		// This value is the same for every request this class sends.
		params.put("set_d_i_type", new c("2"));
		Attachment discoverImageAttachment = (Attachment) request.getParcelable("discover_image");
		if (discoverImageAttachment != null) {
			// The image is sent from the Attachment's in-memory fileData, not from a file path.
			params.put("discover_image", new c(discoverImageAttachment.fileData,
					discoverImageAttachment.fileName));
		}
		// start_time is optional here. A null value leaves the key out.
		String setStartTime = request.getString("start_time");
		if (setStartTime != null) {
			params.put("start_time", new c(setStartTime));
		}
		// duration_type, distance_type and can_discover_repeatedly are always sent, whatever the
		// location holds.
		params.put("duration_type", new c(request.getIntAsString("duration_type")));
		Location location = (Location) request.getParcelable("location");
		if (location != null) {
			// Coordinate type, longitude and latitude are sent together, and only for a positive
			// coordinateType. Each address field below is sent on its own whenever it is non-null.
			// A location can therefore carry address text without coordinates.
			if (location.coordinateType > 0) {
				params.put("coordinate_type", new c(String.valueOf(location.coordinateType)));
				params.put("longitude", new c(String.valueOf(location.longitude)));
				params.put("latitude", new c(String.valueOf(location.latitude)));
			}
			if (location.province != null) {
				params.put("province", new c(location.province));
			}
			if (location.city != null) {
				params.put("city", new c(location.city));
			}
			if (location.region != null) {
				params.put("region", new c(location.region));
			}
			if (location.address != null) {
				params.put("address", new c(location.address));
			}
		}
		params.put("distance_type", new c(request.getIntAsString("distance_type")));
		params.put("can_discover_repeatedly", new c(request.d("can_discover_repeatedly")));

		CachedRequestTask requestTask = new CachedRequestTask(context, apiUrl, request);
		requestTask.setParams(params);

		a_2 apiResult = requestTask.execute();

		return parseResponse(context, apiResult.b);
	}

	private Bundle parseResponse(Context context, String response) throws DataException {
		Bundle bundle = new Bundle();
		StateCode newRetCode = null;
		SegmentSummary segmentSummary = null;
		try {
			ApiResponse apiResponse = new ApiResponse(response);
			newRetCode = new StateCode(apiResponse.getRetCode());
			// The summary is read only when isSystemError() returns true. A null data object
			// leaves segment_summary out of the bundle.
			if (newRetCode.isSystemError()) {
				JSONObject jsonData = apiResponse.getData();
				if (jsonData != null) {
					segmentSummary = SegmentSummary.parse(jsonData);
				}
			}

		} catch (JSONException e) {
			Logger.warn(e);
			throw new DataException(context.getString(R.string.execption_data_error));
		} catch (Exception e) {
			Logger.warn(e);
			throw new DataException(context.getString(R.string.execption_data_error));
		}

		bundle.putParcelable(ResponseKeys.retCode, newRetCode);
		if (segmentSummary != null) {
			bundle.putParcelable("segment_summary", segmentSummary);
		}
		return bundle;
	}

}
