/*
 * Asks the server, by POST, to drop a list of members from the group gid, and returns the server's
 * return code. execute flattens the request's guids array into one form field and runs a
 * CachedRequestTask. parseResponse reads the reply and puts its code, as a StateCode, in the
 * returned Bundle.
 */
package com.zendarel.ta.net.profile;

import android.content.Context;
import android.os.Bundle;

import com.zendarel.ta.R;
import com.zendarel.ta.lib.datadroid.exception.DataException;
import com.zendarel.ta.lib.datadroid.exception.ResponseException;
import com.zendarel.ta.lib.datadroid.network.HttpConstants.HttpMethod;
import com.zendarel.ta.lib.datadroid.requestmanager.Request;
import com.zendarel.ta.lib.datadroid.service.RequestService.Operation;
import com.zendarel.ta.lib.log.Logger;
import com.zendarel.ta.net.keys.ResponseKeys;
import com.zendarel.ta.net.urls.UrlConfig;
import com.zendarel.ta.net.model.ApiResponse;
import com.zendarel.ta.net.model.StateCode;
import com.zendarel.ta.net.executor.CachedRequestTask;

import java.util.Arrays;
import java.util.HashMap;

import org.json.JSONException;

public class RemoveGroupMembers implements Operation {

	@Override
	public Bundle execute(Context context, Request request)
			throws ResponseException, DataException {
		String url = UrlConfig.getInstance().apiUrl(request.getApiName());
		HashMap<String, String> parameters = new HashMap<String, String>();
		// session_id。
		parameters.put("session_id", request.getString("session_id"));
		// The uid field is only sent when it is positive.
		if(request.getLong("uid") > 0){
			parameters.put("uid", request.getLongAsString("uid"));
		}
		parameters.put("gid", request.getLongAsString("gid"));
		//guids，以逗号分隔，去掉首尾的方括号。
		long[] guids = request.getLongArray("guids");
		// A null or empty guids array leaves the field out. Otherwise Arrays.toString turns {12,
		// 34} into the text "[12, 34]", and the substring drops the first and last characters, so
		// "12, 34" is sent. Each comma is still followed by a space.
		if(guids != null && guids.length > 0){
			String gids = Arrays.toString(request.getLongArray("guids"));
			parameters.put("guids", gids.substring(1,gids.length() - 1));
		}
		CachedRequestTask task = new CachedRequestTask(context, url, request);
		task.setMethod(HttpMethod.POST);
		task.setParameters(parameters);
		return parseResponse(context, task.execute().body);
	}

	/**
	 * Both catch branches log and rethrow the same DataException, so the caller cannot tell one
	 * kind of parse error from another.
	 */
	private Bundle parseResponse(Context context, String response)
			throws DataException {
		Bundle data = new Bundle();
		StateCode rCode = null;
		try {
			ApiResponse resp = new ApiResponse(response);
			rCode = new StateCode(resp.getRetCode());
		} catch (JSONException e) {
			Logger.warn(e);
			throw new DataException(
					context.getString(R.string.execption_data_error));
		} catch (Exception e) {
			Logger.warn(e);
			throw new DataException(
					context.getString(R.string.execption_data_error));
		}
		data.putParcelable(ResponseKeys.retCode, rCode);
		return data;
	}
}
