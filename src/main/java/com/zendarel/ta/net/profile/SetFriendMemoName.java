/*
 * Posts a memo name for the friend friend_uid on behalf of the session and returns the server's
 * return code. execute builds the form map, adding uid only when it is positive, and runs a
 * CachedRequestTask. parseResponse wraps the reply's code as a StateCode in the Bundle it returns.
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

import java.util.HashMap;

import org.json.JSONException;

/**
 * 设置好友备注名
 */
public class SetFriendMemoName implements Operation {

	@Override
	public Bundle execute(Context context, Request request)
			throws ResponseException, DataException {
		String url = UrlConfig.getInstance().apiUrl(request.getApiName());
		HashMap<String, String> parameters = new HashMap<String, String>();
		// session_id。
		parameters.put("session_id", request.getString("session_id"));
		if(request.getLong("uid") > 0){
			parameters.put("uid",  request.getLongAsString("uid"));
		}
		//好友
		parameters.put("friend_uid", request.getLongAsString("friend_uid"));
		// The memo name is passed on exactly as the request holds it. No trimming or length check
		// happens here, so an empty or null name reaches the task unchanged.
		parameters.put("friend_memo_name", request.getString("friend_memo_name"));
		CachedRequestTask task = new CachedRequestTask(context, url, request);
		task.setMethod(HttpMethod.POST);
		task.setParameters(parameters);
		return parseResponse(context, task.execute().body);
	}

	/**
	 * Every failure while reading the body, JSON or not, is logged and becomes the same
	 * DataException. The return code is returned whatever its value.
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
