/*
 * Sends an entity reply action as a POST and returns only the server's state code. execute builds
 * a parameter map from the Request and resolves the endpoint through UrlConfig from the request's
 * API name. It then runs a CachedRequestTask and passes the response body to parseState.
 * parseState wraps the return code in a StateCode and stores it in a new Bundle under
 * ResponseKeys.retCode.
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

import java.util.HashMap;

import org.json.JSONException;

public class EntityReplyRequest implements com.zendarel.ta.lib.datadroid.service.RequestService.Operation {

	@Override
	public Bundle
			execute(Context context, Request request) throws com.zendarel.ta.lib.datadroid.exception.ConnectionException, com.zendarel.ta.lib.datadroid.exception.DataException {
		String apiUrl = UrlConfig.getInstance().apiUrl(request.getApiName());
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("session_id", request.getString("session_id"));
		// uid is sent only when the value read for it is positive; the other parameters are put
		// whatever their value.
		if (request.getLong("uid") > 0) {
			params.put("uid", request.getLongAsString("uid"));
		}
		// eid, sid and reid are put from the Request's long values with no range check, so unlike
		// uid a zero or negative value still goes into the map.
		params.put("eid", request.getLongAsString("eid"));
		params.put("sid", request.getLongAsString("sid"));
		params.put("reid", request.getLongAsString("reid"));
		// The task is given the whole Request as well as the map, and method and parameters are
		// set before execute; only the body field of the result is used.
		CachedRequestTask task = new CachedRequestTask(context, apiUrl, request);
		task.setMethod(com.zendarel.ta.lib.datadroid.network.HttpConstants.HttpMethod.POST);
		task.setParameters(params);
		String responseString = task.execute().body;
		return parseState(context, responseString);
	}

	/**
	 * Any exception from building the ApiResponse or the StateCode, JSON or otherwise, is logged
	 * and rethrown as a DataException carrying the localized data-error text. Callers therefore
	 * see one failure type, and a normal return always holds a non-null code.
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
