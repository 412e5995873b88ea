/*
 * Searches entities by keyword within a scope type, with optional location and entity-type
 * filters, and returns EntitySimpleProfile matches in a Bundle. execute turns the Request into
 * form parameters and posts them through CachedRequestTask. The reply body goes to parseResponse,
 * which stores the StateCode and, when isSystemError() is true and total_num is positive, has
 * parseEntityList build the list from items.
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
import com.zendarel.ta.net.model.item.entity.EntitySimpleProfile;
import com.zendarel.ta.net.model.item.lbs.Location;
import com.zendarel.ta.net.urls.UrlConfig;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EntitySearchProcessor implements Operation {
	/**
	 * Bundle key for the parsed entity list; callers read results with it.
	 */
	public static String entitiesKey = "entities";

	@Override
	public Bundle execute(Context context, Request request)
			throws ResponseException, DataException {
		String url = UrlConfig.getInstance().apiUrl(request.getApiName());
		HashMap<String, String> params = new HashMap<String, String>();

		params.put("session_id", request.getString("session_id"));
		// uid is included only when it is positive.
		if (request.getLong("uid") > 0) {
			params.put("uid", request.getLongAsString("uid"));
		}

		params.put("scope_type", request.getIntAsString("scope_type"));
		params.put("keyword", request.getString("keyword"));

		Location location = (Location) request.getParcelable("location");
		if (location != null) {
			// Coordinates are sent as a group of three only when coordinateType is positive.
			// Province, city, region and address are each sent independently whenever non-null.
			if (location.coordinateType > 0) {
				params.put("coordinate_type", String.valueOf(location.coordinateType));
				params.put("longitude", String.valueOf(location.longitude));
				params.put("latitude", String.valueOf(location.latitude));
			}
			if (location.province != null) {
				params.put("province", location.province);
			}
			if (location.city != null) {
				params.put("city", location.city);
			}
			if (location.region != null) {
				params.put("region", location.region);
			}
			if (location.address != null) {
				params.put("address", location.address);
			}
		}

		int[] etypes = request.getIntArray("etypes");
		// etypes is left out when the array is null. An empty array gives "[]", which trims to an
		// empty string that is still sent.
		if (etypes != null) {
			// "[1, 2, 3]" -> "1, 2, 3"
			String s = Arrays.toString(etypes);
			s = s.substring(1, s.length() - 1);
			params.put("etypes", s);
		}

		// A negative offset is replaced by "0".
		params.put("offset", request.getInt("offset") >= 0 ? request.getIntAsString("offset") : "0");
		
		// A negative len omits the field; for example, len -1 sends no len at all.
		if (request.getInt("len") >= 0) {
			params.put("len", request.getIntAsString("len"));
		}

		CachedRequestTask search = new CachedRequestTask(context, url, request);
		search.setMethod(HttpConstants.HttpMethod.POST);
		search.setParameters(params);
		return parseResponse(context, search.execute().body);
	}

	/**
	 * Decoding errors of any kind are logged and surfaced as a DataException with the localized
	 * data-error message.
	 */
	private Bundle parseResponse(Context context, String response) throws DataException {
		Bundle bundle = new Bundle();
		StateCode retCode = null;
		ArrayList<EntitySimpleProfile> entities = null;

		try {
			ApiResponse apiResponse = new ApiResponse(response);
			retCode = new StateCode(apiResponse.getRetCode());

			if (retCode.isSystemError()) {
				JSONObject data = apiResponse.getData();
				// Items are parsed only when the code check passes and total_num is above 0; a
				// missing total_num counts as 0.
				if (data != null && data.optInt("total_num", 0) > 0) {
					entities = parseEntityList(data.optJSONArray("items"));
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
		// The entities key is absent whenever no list was parsed, so readers must handle its
		// absence.
		if (entities != null) {
			bundle.putParcelableArrayList(entitiesKey, entities);
		}
		return bundle;
	}

	/**
	 * Returns null for a null array. Non-object entries are skipped, so the list may be shorter
	 * than the array.
	 */
	private ArrayList<EntitySimpleProfile> parseEntityList(JSONArray jsonArray) {
		if (jsonArray == null || jsonArray == JSONObject.NULL) {
			return null;
		}

		int len = jsonArray.length();
		ArrayList<EntitySimpleProfile> entities = new ArrayList<EntitySimpleProfile>(len);
		for (int i = 0; i < len; i++) {
			JSONObject json = jsonArray.optJSONObject(i);
			if (json == null || json == JSONObject.NULL) {
				continue;
			}

			entities.add(EntitySimpleProfile.parse(json));
		}
		return entities;
	}
}
