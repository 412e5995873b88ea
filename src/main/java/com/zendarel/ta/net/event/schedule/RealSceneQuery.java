/*
 * Fetches the real scene for one segment, given by eid and sid, plus an optional rsid. execute
 * builds POST parameters and runs a CachedRequestTask. parseResponse turns the response into a
 * status code and, when data is present, a RealScene. The scene is stored in the returned Bundle
 * under sceneKey, which callers read from.
 */
package com.zendarel.ta.net.event.schedule;

import android.content.Context;
import android.os.Bundle;

import com.zendarel.ta.R;
import com.zendarel.ta.lib.log.Logger;
import com.zendarel.ta.net.executor.CachedRequestTask;
import com.zendarel.ta.net.keys.ResponseKeys;
import com.zendarel.ta.net.model.ApiResponse;
import com.zendarel.ta.net.model.StateCode;
import com.zendarel.ta.net.model.item.entity.hidden.RealScene;
import com.zendarel.ta.net.urls.UrlConfig;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 实际场景获取
 * 
 */
public class RealSceneQuery implements com.zendarel.ta.lib.datadroid.service.RequestService.Operation {
	/**
	 * Bundle key for the parsed RealScene; it is a public mutable static, so any change to it also
	 * changes where readers look.
	 */
	public static String sceneKey = "hidden_real_scene";

	@Override
	public Bundle execute(Context context,
			com.zendarel.ta.lib.datadroid.requestmanager.Request request)
			throws com.zendarel.ta.lib.datadroid.exception.ConnectionException,
			com.zendarel.ta.lib.datadroid.exception.DataException {
		com.zendarel.ta.lib.datadroid.network.HttpConstants.ApiResult apiResult = null;
		String url = UrlConfig.getInstance().apiUrl(request.getApiName());
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("session_id", request.getString("session_id"));
		if (request.getLong("uid") > 0)
			params.put("uid", request.getLongAsString("uid"));

		params.put("eid", request.getLongAsString("eid"));
		params.put("sid", request.getLongAsString("sid"));
		// rsid is optional and sent only when positive; eid and sid are always sent.
		if (request.getLong("rsid") > 0)
			params.put("rsid", request.getLongAsString("rsid"));
		CachedRequestTask task = new CachedRequestTask(context, url, request);
		task.setMethod(com.zendarel.ta.lib.datadroid.network.HttpConstants.HttpMethod.POST);
		task.setParameters(params);
		apiResult = task.execute();
		return parseResponse(context, apiResult.body);
	}

	private Bundle parseResponse(Context context, String response)
			throws com.zendarel.ta.lib.datadroid.exception.DataException {
		Bundle bundle = new Bundle();

		RealScene realScene = null;
		StateCode retCode = null;
		try {
			ApiResponse apiResponse = new ApiResponse(response);
			retCode = new StateCode(apiResponse.getRetCode());

			// The scene is parsed only when isSystemError() returns true and the data object
			// exists; otherwise the Bundle holds only the status code.
			if (retCode.isSystemError()) {
				JSONObject data = apiResponse.getData();
				if (data != null)
					realScene = RealScene.parse(data);
			}

		} catch (JSONException e) {
			// Any failure while reading the response, including one thrown inside RealScene.parse,
			// is logged and turned into a DataException with the localized data-error message.
			Logger.warn(e);
			throw new com.zendarel.ta.lib.datadroid.exception.DataException(context
					.getString(R.string.execption_data_error));
		} catch (Exception e) {
			Logger.warn(e);
			throw new com.zendarel.ta.lib.datadroid.exception.DataException(context
					.getString(R.string.execption_data_error));
		}

		bundle.putParcelable(ResponseKeys.retCode, retCode);
		// Without a parsed scene the sceneKey entry is absent, so readers must handle a missing
		// value.
		if (realScene != null)
			bundle.putParcelable(sceneKey, realScene);
		return bundle;

	}
}
