/*
 * Requests, by POST with paging, a list of users for the entity given by eid and returns the
 * StateCode, an owner_type number and UserSimpleProfile objects in a Bundle. execute builds the
 * parameters and sends them through CachedRequestTask. parseResponse reads owner_type and the
 * owners array, which parseOwners converts. No total_num check gates the owners array; it is
 * parsed whenever the data object exists.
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
import com.zendarel.ta.net.model.item.user.UserSimpleProfile;
import com.zendarel.ta.net.urls.UrlConfig;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OwnerListLoader implements RequestService.Operation {

	@Override
	public Bundle execute(Context context, Request request) throws ConnectionException, DataException {
		final String url = UrlConfig.getInstance().apiUrl(request.getApiName());
		final HashMap<String, String> params = new HashMap<String, String>();
		
		params.put("session_id", request.getString("session_id"));
		// uid is sent only when positive; 0 or less leaves it out.
		if (request.getLong("uid") > 0) {
			params.put("uid", request.getLongAsString("uid"));
		}
		// eid is always sent, whatever its value, unlike uid.
		params.put("eid", request.getLongAsString("eid"));
		
		// A negative offset is sent as "0". A negative len leaves the len parameter out entirely
		// rather than sending the value.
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
		ArrayList<UserSimpleProfile> users = null;
		int ownerType = -1;
		try {
			ApiResponse resp = new ApiResponse(response);
			retCode = new StateCode(resp.getRetCode());
			
			// Only when isSystemError() is true are owner_type and owners read; otherwise both
			// keep their defaults.
			if (retCode.isSystemError()) {
				JSONObject data = resp.getData();
				if (data != null) {
					// A missing or non-numeric owner_type gives -1, the same value the bundle
					// carries when data is never read.
					ownerType = data.optInt("owner_type", -1);
					users = parseOwners(data.optJSONArray("owners"));
				}
			}
		} catch (JSONException e) {
			Logger.warn(e);
			// JSON errors and any other exception end in the same logged DataException.
			DataException dataException = new DataException(context.getString(R.string.execption_data_error));
			throw dataException;
		} catch (Exception e) {
			Logger.warn(e);
			DataException dataException = new DataException(context.getString(R.string.execption_data_error));
			throw dataException;
		}
		
		bundle.putParcelable(ResponseKeys.retCode, retCode);
		// owner_type is always put, while the user list goes under mOwners only when the owners
		// array existed.
		bundle.putInt("owner_type", ownerType);
		if (users != null) {
			bundle.putParcelableArrayList("mOwners", users);
		}
		
		return bundle;
	}
	
	/**
	 * Returns null for a missing array; otherwise it adds one UserSimpleProfile per JSON-object
	 * element and skips the rest, so two objects and a number give a list of two.
	 */
	private ArrayList<UserSimpleProfile> parseOwners(JSONArray jsonUsers) {
		ArrayList<UserSimpleProfile> users = null;
		if (jsonUsers != null && jsonUsers != JSONObject.NULL) {
			users = new ArrayList<UserSimpleProfile>(jsonUsers.length());
			for (int i = 0; i < jsonUsers.length(); i++) {
				JSONObject jsonUser = jsonUsers.optJSONObject(i);
				if (jsonUser != null && jsonUser != JSONObject.NULL) {
					users.add(UserSimpleProfile.parse(jsonUser));
				}
			}
		}
		
		return users;
	}

}
