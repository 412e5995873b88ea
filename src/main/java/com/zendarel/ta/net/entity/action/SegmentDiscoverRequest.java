/*
 * Asks the server to set up discovery for a segment, sending the fields as a multipart request so
 * that an optional image file can travel with them. execute copies ids, timing, distance, repeat
 * flag and optional location data from the Request into named parts. It then runs the task with
 * executeMultipart. parseResponse turns the reply into a Bundle with the return code and, when
 * present, a parsed SegmentSummary.
 */
package com.zendarel.ta.net.entity.action;

import android.content.Context;
import android.os.Bundle;

import com.zendarel.ta.R;
import com.zendarel.ta.lib.datadroid.network.HttpConstants.ApiResult;
import com.zendarel.ta.lib.datadroid.network.HttpConstants.MultipartPart;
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

public class SegmentDiscoverRequest implements Operation {

	@Override
	public Bundle execute(Context context, Request request) throws ConnectionException, DataException {

		String apiUrl = UrlConfig.getInstance().apiUrl(request.getApiName());

		HashMap<String, MultipartPart> params = new HashMap<String, MultipartPart>();
		params.put("session_id", new MultipartPart(request.getString("session_id")));
		// A uid of zero or below is left out, while eid and sid are always sent.
		if (request.getLong("uid") > 0L) {
			params.put("uid", new MultipartPart(request.getLongAsString("uid")));
		}
		params.put("eid", new MultipartPart(request.getLongAsString("eid")));
		params.put("sid", new MultipartPart(request.getLongAsString("sid")));
		// The server always receives the same fixed value for this field, whatever the Request
		// holds.
		params.put("set_d_i_type", new MultipartPart("2"));
		Attachment discoverImageAttachment = (Attachment) request.getParcelable("discover_image");
		// The image goes as in-memory bytes with its file name; with no discover_image parcelable
		// the part is simply omitted.
		if (discoverImageAttachment != null) {
			params.put("discover_image", new MultipartPart(discoverImageAttachment.fileData,
					discoverImageAttachment.fileName));
		}
		String setStartTime = request.getString("start_time");
		if (setStartTime != null) {
			params.put("start_time", new MultipartPart(setStartTime));
		}
		// duration_type and distance_type are always sent, taken as strings from the Request's int
		// values.
		params.put("duration_type", new MultipartPart(request.getIntAsString("duration_type")));
		Location location = (Location) request.getParcelable("location");
		if (location != null) {
			// Longitude and latitude are sent only together with a coordinate type above zero; the
			// place names below are each added on their own when non-null, so an address can be
			// sent without coordinates.
			if (location.coordinateType > 0) {
				params.put("coordinate_type", new MultipartPart(String.valueOf(location.coordinateType)));
				params.put("longitude", new MultipartPart(String.valueOf(location.longitude)));
				params.put("latitude", new MultipartPart(String.valueOf(location.latitude)));
			}
			if (location.province != null) {
				params.put("province", new MultipartPart(location.province));
			}
			if (location.city != null) {
				params.put("city", new MultipartPart(location.city));
			}
			if (location.region != null) {
				params.put("region", new MultipartPart(location.region));
			}
			if (location.address != null) {
				params.put("address", new MultipartPart(location.address));
			}
		}
		params.put("distance_type", new MultipartPart(request.getIntAsString("distance_type")));
		// The flag goes as the string form of the stored boolean.
		params.put("can_discover_repeatedly", new MultipartPart(request.getBooleanAsString("can_discover_repeatedly")));

		CachedRequestTask requestTask = new CachedRequestTask(context, apiUrl, request);
		// Multipart parameters are set and executeMultipart is used, unlike the form-based
		// requests that set POST and plain parameters.
		requestTask.setMultipartParams(params);

		ApiResult apiResult = requestTask.executeMultipart();

		return parseResponse(context, apiResult.body);
	}

	/**
	 * Each exception inside the try, JSON or other, is logged and becomes the same localized
	 * DataException.
	 */
	private Bundle parseResponse(Context context, String response) throws DataException {
		Bundle bundle = new Bundle();
		StateCode newRetCode = null;
		SegmentSummary segmentSummary = null;
		try {
			ApiResponse apiResponse = new ApiResponse(response);
			newRetCode = new StateCode(apiResponse.getRetCode());
			// A SegmentSummary is parsed only when isSystemError() returns true and a data object
			// is present.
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
		// segment_summary is absent from the Bundle when no data was parsed, so readers must
		// handle a missing key.
		if (segmentSummary != null) {
			bundle.putParcelable("segment_summary", segmentSummary);
		}
		return bundle;
	}

}
