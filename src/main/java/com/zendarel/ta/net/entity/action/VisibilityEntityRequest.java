/*
 * Posts a change of an entity's visibility and returns the server's state code. execute sends
 * session_id, an optional positive uid, eid, sid and visible_type. It also sends visible_uids and
 * visible_gids as comma-and-space separated id lists, but only when those arrays are non-empty.
 * The call goes through CachedRequestTask as a POST, and parseState reduces the body to a
 * StateCode in the result Bundle.
 */
package com.zendarel.ta.net.entity.action;

import android.content.Context;
import android.os.Bundle;

import com.zendarel.ta.R;
import com.zendarel.ta.lib.datadroid.requestmanager.Request;
import com.zendarel.ta.lib.log.Logger;
import com.zendarel.ta.net.executor.CachedRequestTask;
import com.zendarel.ta.net.keys.ResponseKeys;
import com.zendarel.ta.net.model.ApiResponse;
import com.zendarel.ta.net.model.StateCode;
import com.zendarel.ta.net.urls.UrlConfig;

import java.util.Arrays;
import java.util.HashMap;

import org.json.JSONException;

public class VisibilityEntityRequest implements com.zendarel.ta.lib.datadroid.service.RequestService.Operation {

	@Override
	public Bundle
			execute(Context context, Request request) throws com.zendarel.ta.lib.datadroid.exception.ConnectionException, com.zendarel.ta.lib.datadroid.exception.DataException {

		String apiUrl = UrlConfig.getInstance().apiUrl(request.getApiName());
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("session_id", request.getString("session_id"));
		// uid is included only when positive; zero or a negative value leaves it out of the map.
		if (request.getLong("uid") > 0) {
			params.put("uid", request.getLongAsString("uid"));
		}
		params.put("eid", request.getLongAsString("eid"));
		params.put("sid", request.getLongAsString("sid"));
		// visible_type is read as an int, unlike the long ids, and is always put.
		params.put("visible_type", request.getIntAsString("visible_type"));
		long[] visibleUids = request.getLongArray("visible_uids");
		// A null or empty array leaves the parameter out rather than sending an empty value. For {3,
		// 17} Arrays.toString gives "[3, 17]", trimmed to "3, 17", so ids are separated by comma
		// and space.
		if (visibleUids != null && visibleUids.length > 0) {
			// drop the surrounding brackets of Arrays.toString
			String uids = Arrays.toString(visibleUids);
			uids = uids.substring(1, uids.length() - 1);
			params.put("visible_uids", uids);
		}
		// Group ids follow the same rule as the user ids: null or empty sends nothing, and {5}
		// becomes "5" once the brackets of "[5]" are cut.
		long[] visibleGids = request.getLongArray("visible_gids");
		if (visibleGids != null && visibleGids.length > 0) {
			String gids = Arrays.toString(visibleGids);
			gids = gids.substring(1, gids.length() - 1);
			params.put("visible_gids", gids);
		}

		// Only the body of the POST result is passed on to parseState.
		CachedRequestTask task = new CachedRequestTask(context, apiUrl, request);
		task.setMethod(com.zendarel.ta.lib.datadroid.network.HttpConstants.HttpMethod.POST);
		task.setParameters(params);
		String responseString = task.execute().body;
		return parseState(context, responseString);

	}

	/**
	 * Wraps the return code from ApiResponse in a StateCode under ResponseKeys.retCode. Both catch
	 * blocks log and rethrow as DataException with the same localized message, so a normal return
	 * always carries a non-null code.
	 */
	private Bundle parseState(Context context, String responseString) throws com.zendarel.ta.lib.datadroid.exception.DataException {
		Bundle bundle = new Bundle();
		StateCode retCode = null;
		try {
			ApiResponse response = new ApiResponse(responseString);
			retCode = new StateCode(response.getRetCode());
		}
		catch (JSONException e) {
			Logger.warn(e);
			throw new com.zendarel.ta.lib.datadroid.exception.DataException(context.getString(R.string.execption_data_error));
		}
		catch (Exception e) {
			Logger.warn(e);
			throw new com.zendarel.ta.lib.datadroid.exception.DataException(context.getString(R.string.execption_data_error));
		}
		bundle.putParcelable(ResponseKeys.retCode, retCode);
		return bundle;
	}

}
