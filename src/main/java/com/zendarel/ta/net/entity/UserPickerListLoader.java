/*
 * Requests, by POST with paging, a list of users for the entity given by eid through
 * CachedRequestTask and returns them as UserSimpleProfile objects with the reply's StateCode in a
 * Bundle. execute builds session_id, uid, eid, offset and len. parseResponse checks the code and
 * total_num, then parseUsers converts the items array. The user_pickers key is present only when a
 * list was built; parse failures become a DataException.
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

public class UserPickerListLoader implements RequestService.Operation {

	@Override
	public Bundle execute(Context context, Request request) throws ConnectionException, DataException {
		final String url = UrlConfig.getInstance().apiUrl(request.getApiName());
		final HashMap<String, String> params = new HashMap<String, String>();
		
		params.put("session_id", request.getString("session_id"));
		// uid is sent only when positive.
		if (request.getLong("uid") > 0) {
			params.put("uid", request.getLongAsString("uid"));
		}
		// eid is always sent, without any check on its value.
		params.put("eid", request.getLongAsString("eid"));
		
		// A negative offset becomes "0". A negative len leaves the len parameter out entirely.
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
		ArrayList<UserSimpleProfile> userPickers = null;
		try {
			ApiResponse resp = new ApiResponse(response);
			retCode = new StateCode(resp.getRetCode());
			
			// Nothing in data is read unless isSystemError() is true.
			if (retCode.isSystemError()) {
				JSONObject data = resp.getData();
				if (data != null) {
					// total_num falls back to 0 when missing or non-numeric, which skips items
					// even when it has entries; a list is built only for a positive count.
					int totalNum = data.optInt("total_num", 0);
					if (totalNum > 0) {
						userPickers = parseUsers(data.optJSONArray("items"));
					}
				}
			}
		} catch (JSONException e) {
			Logger.warn(e);
			// Every exception type ends here as the same logged DataException with a localized
			// message.
			DataException dataException = new DataException(context.getString(R.string.execption_data_error));
			throw dataException;
		} catch (Exception e) {
			Logger.warn(e);
			DataException dataException = new DataException(context.getString(R.string.execption_data_error));
			throw dataException;
		}
		
		bundle.putParcelable(ResponseKeys.retCode, retCode);
		// An absent user_pickers key covers every case where no list was parsed, rather than an
		// empty list being stored.
		if (userPickers != null) {
			bundle.putParcelableArrayList("user_pickers", userPickers);
		}
		
		return bundle;
	}
	
	/**
	 * Gives null for a missing array; otherwise each element that is a JSON object becomes a
	 * UserSimpleProfile, and any other element is skipped, so three elements with one string give
	 * two users.
	 */
	private ArrayList<UserSimpleProfile> parseUsers(JSONArray jsonUsers) {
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
