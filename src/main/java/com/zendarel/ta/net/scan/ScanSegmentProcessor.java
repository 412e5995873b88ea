/*
 * Uploads a scan image as a multipart request, along with the session, the user and optional
 * location fields. It records how long the upload took with Umeng analytics and turns the JSON
 * reply into a Bundle. execute builds the parts, runs the upload and hands the reply body to
 * parseScanResult. parseScanResult reads the return code and, only when isSystemError() is true
 * and total_num is positive, asks parseScannedEntities to build ScannedEntity objects from the
 * items array. The returned Bundle always holds the StateCode under ResponseKeys.retCode and holds
 * the entity list only when one was parsed.
 */
package com.zendarel.ta.net.scan;

import android.content.Context;
import android.os.Bundle;

import com.zendarel.ta.MyApplication;
import com.zendarel.ta.R;
import com.zendarel.ta.lib.network.NetworkStateMonitor;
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
import com.zendarel.ta.net.model.item.base.Attachment;
import com.zendarel.ta.net.model.item.lbs.Location;
import com.zendarel.ta.net.model.item.scan.ScannedEntity;
import com.zendarel.ta.net.urls.UrlConfig;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ScanSegmentProcessor implements Operation {
	@Override
	public Bundle execute(Context context, Request request) throws ResponseException, DataException {
		String url = UrlConfig.getInstance().apiUrl(request.getApiName());

		HashMap<String, HttpConstants.MultipartPart> multipartParams = new HashMap<String, HttpConstants.MultipartPart>();
		multipartParams.put("session_id", new HttpConstants.MultipartPart(request.getString("session_id")));
		// uid is sent only when it is positive, so 0 or a negative value leaves the field out of
		// the upload.
		if (request.getLong("uid") > 0) {
			multipartParams.put("uid", new HttpConstants.MultipartPart(request.getLongAsString("uid")));
		}

		// scan_img is used without a null check, so every request routed here must carry it.
		Attachment scanImg = (Attachment) request.getParcelable("scan_img");
		// The image part is filled with a file name and an absolute path rather than the string
		// value used by the other parts.
		HttpConstants.MultipartPart part = new HttpConstants.MultipartPart();
		part.fileName = scanImg.fileName;
		part.filePath = scanImg.absolutePath();
		part.type = 1;
		multipartParams.put("scan_img", part);

		Location location = (Location) request.getParcelable("location");
		if (location != null) {
			// Coordinate type, longitude and latitude are sent together and only when
			// coordinateType is positive. Each text field below is sent on its own whenever it is
			// non-null.
			if (location.coordinateType > 0) {
				multipartParams.put("coordinate_type", new HttpConstants.MultipartPart(String.valueOf(location.coordinateType)));
				multipartParams.put("longitude", new HttpConstants.MultipartPart(String.valueOf(location.longitude)));
				multipartParams.put("latitude", new HttpConstants.MultipartPart(String.valueOf(location.latitude)));
			}
			if (location.province != null) {
				multipartParams.put("province", new HttpConstants.MultipartPart(location.province));
			}
			if (location.city != null) {
				multipartParams.put("city", new HttpConstants.MultipartPart(location.city));
			}
			if (location.region != null) {
				multipartParams.put("region", new HttpConstants.MultipartPart(location.region));
			}
			if (location.address != null) {
				multipartParams.put("address", new HttpConstants.MultipartPart(location.address));
			}
		}

		CachedRequestTask cachedRequestTask = new CachedRequestTask(context, url, request);
		cachedRequestTask.setMultipartParams(multipartParams);
		// Single-entry attribute map that tags the analytics event with the current network type.
		HashMap<String, String> network = new HashMap<String, String>(1);
		network.put("network", NetworkStateMonitor.getNetworkState().getNetworkType());
		final int TO_SECOND = 1000;
		// The start time is taken just before the upload, so the recorded duration covers the
		// network call and not the part building.
		long startTime = System.currentTimeMillis();
		try {
			HttpConstants.ApiResult apiResult = cachedRequestTask.executeMultipart();
			// The elapsed milliseconds are cast to int before the integer division, so the value
			// is whole seconds rounded down: 2750 ms records 2, and any call under 1000 ms records
			// 0. The event is sent before parsing, so a later DataException still leaves a
			// duration recorded.
			MobclickAgent.onEventValue(MyApplication.getInstance(), "scan_seg_api_procedure",
					network, (int) (System.currentTimeMillis() - startTime) / TO_SECOND);//统计api实际耗时
			return parseScanResult(context, apiResult.body);
		} catch (ResponseException e) {
			// A failed upload records the same event and duration, then rethrows so the caller
			// still receives the ResponseException.
			MobclickAgent.onEventValue(MyApplication.getInstance(), "scan_seg_api_procedure",
					network, (int) (System.currentTimeMillis() - startTime) / TO_SECOND);//统计api实际耗时(失败)
			throw e;
		}
	}

	/**
	 * Any exception while reading the reply, JSON or otherwise, is logged and replaced by a
	 * DataException that carries the localized data-error message.
	 */
	private Bundle parseScanResult(Context context, String response)
			throws DataException {
		Bundle bundle = new Bundle();
		StateCode retCode = null;
		ArrayList<ScannedEntity> scannedEntities = null;

		try {
			ApiResponse apiResponse = new ApiResponse(response);
			retCode = new StateCode(apiResponse.getRetCode());

			// Items are read only when isSystemError() is true and data reports total_num above 0.
			// A missing total_num counts as 0.
			if (retCode.isSystemError()) {
				JSONObject data = apiResponse.getData();
				if (data != null && data.optInt("total_num", 0) > 0) {
					scannedEntities = parseScannedEntities(data.optJSONArray("items"));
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
		// scanned_entities is absent when no list was parsed, so readers of the Bundle must handle
		// a missing key.
		if (scannedEntities != null) {
			bundle.putParcelableArrayList("scanned_entities", scannedEntities);
		}
		return bundle;
	}

	/**
	 * Returns null for a null array. Otherwise it builds a list that skips entries that are not
	 * JSON objects, so the list can be shorter than the array.
	 */
	private ArrayList<ScannedEntity> parseScannedEntities(JSONArray jsonArray) {
		if (jsonArray == null || jsonArray == JSONObject.NULL) {
			return null;
		}

		int len = jsonArray.length();
		ArrayList<ScannedEntity> scannedEntities = new ArrayList<ScannedEntity>(len);
		for (int i = 0; i < len; i++) {
			JSONObject json = jsonArray.optJSONObject(i);
			if (json == null || json == JSONObject.NULL) {
				continue;
			}

			scannedEntities.add(ScannedEntity.parse(json));
		}
		return scannedEntities;
	}
}
