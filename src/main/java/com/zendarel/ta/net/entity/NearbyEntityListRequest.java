/*
 * Lists entities near a location as NearbyEntityProfile items, one page at a time. execute posts
 * the session, an optional uid, whichever location fields are set and offset/len paging through a
 * CachedRequestTask. parseResponse decodes the reply into a Bundle holding the StateCode and, when
 * a list was built, the profiles under "nearby_entities". Any exception while decoding is logged
 * and rethrown as DataException.
 */
package com.zendarel.ta.net.entity;

import android.content.Context;
import android.os.Bundle;

import com.zendarel.ta.R;
import com.zendarel.ta.lib.datadroid.network.HttpConstants;
import com.zendarel.ta.lib.datadroid.exception.ConnectionException;
import com.zendarel.ta.lib.datadroid.exception.DataException;
import com.zendarel.ta.lib.datadroid.requestmanager.Request;
import com.zendarel.ta.lib.log.Logger;
import com.zendarel.ta.net.executor.CachedRequestTask;
import com.zendarel.ta.net.keys.ResponseKeys;
import com.zendarel.ta.net.model.ApiResponse;
import com.zendarel.ta.net.model.StateCode;
import com.zendarel.ta.net.model.item.entity.NearbyEntityProfile;
import com.zendarel.ta.net.model.item.lbs.Location;
import com.zendarel.ta.net.urls.UrlConfig;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NearbyEntityListRequest implements com.zendarel.ta.lib.datadroid.service.RequestService.Operation {
	
	@Override
	public Bundle execute(final Context context, final Request request) throws ConnectionException, DataException {
		final String myUrl = UrlConfig.getInstance().apiUrl(request.getApiName());
		final HashMap<String, String> myPostParams = new HashMap<String, String>();
		myPostParams.put("session_id", request.getString("session_id"));
		// A uid of zero or below is not sent.
		if (request.getLong("uid") > 0) {
			myPostParams.put("uid", request.getLongAsString("uid"));
		}
		// A null location sends no location parameters, and the query still goes out.
		final Location location = (Location)request.getParcelable("location");
		if (location != null) {
			// Coordinate type, longitude and latitude are sent together only when coordinateType
			// is positive; otherwise all three are left out.
			if (location.coordinateType > 0) {
				myPostParams.put("coordinate_type", String.valueOf(location.coordinateType));
				myPostParams.put("longitude", String.valueOf(location.longitude));
				myPostParams.put("latitude", String.valueOf(location.latitude));
			}
			// Province, city, region and address are each added independently when non-null.
			if (location.province != null) {
				myPostParams.put("province", location.province);
			}
			if (location.city != null) {
				myPostParams.put("city", location.city);
			}
			if (location.region != null) {
				myPostParams.put("region", location.region);
			}
			if (location.address != null) {
				myPostParams.put("address", location.address);
			}
		}
		// The offset is clamped at zero: -1 sends "0", and 25 sends "25".
		myPostParams.put("offset", request.getInt("offset") >= 0 ? request.getIntAsString("offset") : "0");
		// len is sent for 0 and above, and dropped when negative.
		if (request.getInt("len") >= 0) {
			myPostParams.put("len", request.getIntAsString("len"));
		}
		
		final CachedRequestTask myRequestTask = new CachedRequestTask(context, myUrl, request);
		myRequestTask.setMethod(HttpConstants.HttpMethod.POST);
		myRequestTask.setParameters(myPostParams);
		return parseResponse(context, myRequestTask.execute().body);
	}
	
	
	private Bundle parseResponse(final Context context, final String response) throws DataException {
		final Bundle returnBundle = new Bundle();
		StateCode retCode = null;
		ArrayList<NearbyEntityProfile> nearbyEntities = null;
		try {
			final ApiResponse apiResponse = new ApiResponse(response);
			retCode = new StateCode(apiResponse.getRetCode());
			// The data object is read only when this check passes.
			if (retCode.isSystemError()) {
				final JSONObject dataObj = apiResponse.getData();
				if (dataObj != null) {
					final int totalNum = dataObj.optInt("total_num", 0);
					// Items are parsed only for a positive total_num; 0 or a missing total returns
					// no list even when items is populated.
					if (totalNum > 0) {
						nearbyEntities = parseNearbyEntities(dataObj.optJSONArray("items"));
					}
				}
			}
		} catch (final JSONException e) {
			Logger.warn(e);
			throw new DataException(context.getString(R.string.execption_data_error));
		} catch (final Exception e) {
			Logger.warn(e);
			throw new DataException(context.getString(R.string.execption_data_error));
		}
		returnBundle.putParcelable(ResponseKeys.retCode, retCode);
		// The key is written only when a list exists, so readers must handle its absence; an empty
		// items array with a positive total gives an empty list.
		if (nearbyEntities != null) {
			returnBundle.putParcelableArrayList("nearby_entities", nearbyEntities);
		}
		
		return returnBundle;
	}
	
	
	/**
	 * A missing or non-array items value returns null; otherwise each object element is parsed in
	 * order.
	 */
	private ArrayList<NearbyEntityProfile> parseNearbyEntities(final JSONArray jsonArray) {
		ArrayList<NearbyEntityProfile> nearbyEntities = null;
		if (jsonArray != null && jsonArray != JSONObject.NULL) {
			// The list starts sized to the array but may end shorter, since non-objects are
			// skipped: [obj, 7] gives one profile.
			nearbyEntities = new ArrayList<NearbyEntityProfile>(jsonArray.length());
			for (int i = 0; i < jsonArray.length(); i++) {
				final JSONObject obj = jsonArray.optJSONObject(i);
				// Non-object entries are dropped individually rather than failing the page.
				if (obj != null && obj != JSONObject.NULL) {
					final NearbyEntityProfile entity = NearbyEntityProfile.parse(obj);
					nearbyEntities.add(entity);
				}
			}
		}
		return nearbyEntities;
	}
	
}
