/*
 * Fetches the visibility settings for the item identified by eid and sid: a visibility type, a
 * page of visible users and a list of visible group ids. execute posts the session, the ids and
 * the paging parameters through CachedRequestTask. parseResponse reads the return code and, when
 * isSystemError() is true and a data object exists, fills the three values using parseVisibleUsers
 * and parseVisibleGids. visible_type is always put in the Bundle, defaulting to -1, while the two
 * lists are added only when their arrays were present.
 */
package com.zendarel.ta.net.entity.action;

import android.content.Context;
import android.os.Bundle;

import com.zendarel.ta.R;
import com.zendarel.ta.lib.datadroid.exception.ConnectionException;
import com.zendarel.ta.lib.datadroid.exception.DataException;
import com.zendarel.ta.lib.datadroid.requestmanager.Request;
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

public class VisibilityRequest implements com.zendarel.ta.lib.datadroid.service.RequestService.Operation {
	@Override
	public Bundle execute(Context context, Request request)
			throws ConnectionException, DataException {

		String url = UrlConfig.getInstance().apiUrl(request.getApiName());

		HashMap<String, String> params = new HashMap<String, String>();
		params.put("session_id", request.getString("session_id"));
		if (request.getLong("uid") > 0) {
			params.put("uid", request.getLongAsString("uid"));
		}
		params.put("eid", request.getLongAsString("eid"));
		params.put("sid", request.getLongAsString("sid"));

		// A negative offset is sent as "0" while a negative len is dropped, so offset is always
		// present but len is optional.
		if (request.getInt("offset") >= 0) {
			params.put("offset", request.getIntAsString("offset"));
		} else {
			params.put("offset", "0");
		}
		if (request.getInt("len") >= 0) {
			params.put("len", request.getIntAsString("len"));
		}

		CachedRequestTask task = new CachedRequestTask(context, url, request);
		task.setMethod(com.zendarel.ta.lib.datadroid.network.HttpConstants.HttpMethod.POST);
		task.setParameters(params);
		com.zendarel.ta.lib.datadroid.network.HttpConstants.ApiResult apiResult = task.execute();
		return parseResponse(context, apiResult.body);
	}

	private Bundle parseResponse(Context context, String bodyString)throws DataException{
		Bundle bundle = new Bundle();
		StateCode code = null;
		// -1 marks an unknown visibility type; it remains when the code check fails, when data is
		// missing or when visible_type is absent.
		int visibleType = -1;
		ArrayList<UserSimpleProfile> visibleUsers = null;
		long[] visibleGids = null;
		try {
			ApiResponse response = new ApiResponse(bodyString);
			code = new StateCode(response.getRetCode());
			if (code.isSystemError()) {
				JSONObject data = response.getData();
				if (data != null) {
					visibleType = data.optInt("visible_type", -1);
					// A missing or non-array field gives null from optJSONArray; the parse helpers
					// then return null, so the Bundle key is skipped.
					JSONArray ja = data.optJSONArray("visible_users");
					visibleUsers = parseVisibleUsers(ja);
					ja = data.optJSONArray("visible_gids");
					visibleGids = parseVisibleGids(ja);
				}
			}

		} catch (JSONException e) {
			Logger.warn(e);
			throw new DataException(context.getString(R.string.execption_data_error));
		} catch (Exception e) {
			Logger.warn(e);
			throw new DataException(context.getString(R.string.execption_data_error));
		}
		bundle.putParcelable(ResponseKeys.retCode, code);
		bundle.putInt("visible_type", visibleType);
		if (visibleUsers != null) {
			bundle.putParcelableArrayList("visible_users", visibleUsers);
		}
		if (visibleGids != null) {
			bundle.putLongArray("visible_gids", visibleGids);
		}

		return bundle;
	}

	/**
	 * Builds one UserSimpleProfile per JSON object in the array and skips other entries, so the
	 * list may be shorter than the array; returns null for a missing array.
	 */
	private ArrayList<UserSimpleProfile> parseVisibleUsers(JSONArray arr) {
		ArrayList<UserSimpleProfile> user = null;
		if (arr != null && arr != JSONObject.NULL) {
			user = new ArrayList<UserSimpleProfile>(arr.length());
			for (int i = 0; i < arr.length(); i++) {
				JSONObject item = arr.optJSONObject(i);
				if (item != null && item != JSONObject.NULL) {

					UserSimpleProfile simpleProfile = UserSimpleProfile
							.parse(item);
					user.add(simpleProfile);

				}
			}
		}
		return user;
	}

	/**
	 * Copies the array into a long[] of the same length, with any entry that is not a number
	 * becoming -1, so [5, "x", 7] gives {5, -1, 7}.
	 */
	private long[] parseVisibleGids(JSONArray arr) {
		long[] gid = null;
		if (arr != null && arr != JSONObject.NULL) {
			gid = new long[arr.length()];
			for (int i = 0; i < arr.length(); i++) {
				gid[i] = arr.optLong(i, -1);
			}
		}
		return gid;
	}
}
