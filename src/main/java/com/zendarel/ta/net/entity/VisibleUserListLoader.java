/*
 * Requests, by POST with paging, the users and group ids returned for the entity given by eid and
 * returns them in a Bundle with the StateCode and a visible_type number. execute builds the
 * parameters and sends them through CachedRequestTask. parseResponse reads visible_type and two
 * arrays, converting visible_users with parseVisibleUsers and visible_gids with parseGids. No
 * total_num check applies: both arrays are parsed whenever the data object exists, and any parse
 * failure becomes a DataException.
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
import com.zendarel.ta.net.model.item.user.VisibleUser;
import com.zendarel.ta.net.urls.UrlConfig;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class VisibleUserListLoader implements RequestService.Operation {

	@Override
	public Bundle execute(Context context, Request request) throws ConnectionException, DataException {
		final String url = UrlConfig.getInstance().apiUrl(request.getApiName());
		final HashMap<String, String> params = new HashMap<String, String>();
		
		params.put("session_id", request.getString("session_id"));
		// A uid of zero or less is left out of the request.
		if (request.getLong("uid") > 0) {
			params.put("uid", request.getLongAsString("uid"));
		}
		// eid goes into every request regardless of value.
		params.put("eid", request.getLongAsString("eid"));
		
		// A negative offset is sent as "0". A negative len omits the len parameter instead of sending
		// it.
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
		ArrayList<VisibleUser> users = null;
		int visibleType = -1;
		long[] gids = null;
		try {
			ApiResponse resp = new ApiResponse(response);
			retCode = new StateCode(resp.getRetCode());
			
			// visible_type and both arrays are read only when isSystemError() is true; otherwise
			// they keep their defaults.
			if (retCode.isSystemError()) {
				JSONObject data = resp.getData();
				if (data != null) {
					// visible_type is -1 when missing or non-numeric, the same value the bundle
					// holds when data is never read.
					visibleType = data.optInt("visible_type", -1);
					users = parseVisibleUsers(data.optJSONArray("visible_users"));
					gids = parseGids(data.optJSONArray("visible_gids"));
				}
			}
		} catch (JSONException e) {
			Logger.warn(e);
			// All exceptions are logged and replaced by one DataException, so the original cause
			// is not passed on.
			DataException dataException = new DataException(context.getString(R.string.execption_data_error));
			throw dataException;
		} catch (Exception e) {
			Logger.warn(e);
			DataException dataException = new DataException(context.getString(R.string.execption_data_error));
			throw dataException;
		}
		
		bundle.putParcelable(ResponseKeys.retCode, retCode);
		// visible_type is always put; the two lists are added only when their arrays existed in
		// the reply.
		bundle.putInt("visible_type", visibleType);
		if (users != null) {
			bundle.putParcelableArrayList("visible_users", users);
		}
		if (gids != null) {
			bundle.putLongArray("visible_gids", gids);
		}
		
		return bundle;
	}
	
	/**
	 * Returns null for a missing array; each JSON-object element becomes a VisibleUser and other
	 * elements are skipped, so the list can be shorter than the array.
	 */
	private ArrayList<VisibleUser> parseVisibleUsers(JSONArray jsonUsers) {
		ArrayList<VisibleUser> users = null;
		if (jsonUsers != null && jsonUsers != JSONObject.NULL) {
			users = new ArrayList<VisibleUser>(jsonUsers.length());
			for (int i = 0; i < jsonUsers.length(); i++) {
				JSONObject jsonUser = jsonUsers.optJSONObject(i);
				if (jsonUser != null && jsonUser != JSONObject.NULL) {
					users.add(VisibleUser.parse(jsonUser));
				}
			}
		}
		
		return users;
	}
	
	/**
	 * Returns null for a missing array; otherwise the result has exactly one slot per element,
	 * with no skipping.
	 */
	private long[] parseGids(JSONArray jsonGids) {
		long[] gids = null;
		if (jsonGids != null && jsonGids != JSONObject.NULL) {
			gids = new long[jsonGids.length()];
			for (int i = 0; i < jsonGids.length(); i++) {
				// An element that is not a number becomes -1, so [12, {}, 7] gives {12, -1, 7}.
				gids[i] = jsonGids.optLong(i, -1);
			}
		}
		
		return gids;
	}

}
