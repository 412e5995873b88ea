/*
 * Starts an event schedule entry with a POST form request carrying the session, optional uid,
 * event id, hid, optional rsid and a start time. The reply is parsed only for its return code,
 * which is returned in a Bundle under the shared return-code key.
 */
package com.zendarel.ta.net.event.schedule;

import android.content.Context;
import android.os.Bundle;

import com.zendarel.ta.R;
import com.zendarel.ta.lib.datadroid.network.HttpConstants.ApiResult;
import com.zendarel.ta.lib.datadroid.network.HttpConstants.HttpMethod;
import com.zendarel.ta.lib.datadroid.exception.ConnectionException;
import com.zendarel.ta.lib.datadroid.exception.DataException;
import com.zendarel.ta.lib.datadroid.requestmanager.Request;
import com.zendarel.ta.lib.datadroid.service.RequestService.Operation;
import com.zendarel.ta.lib.log.Logger;
import com.zendarel.ta.net.executor.CachedRequestTask;
import com.zendarel.ta.net.keys.ResponseKeys;
import com.zendarel.ta.net.model.ApiResponse;
import com.zendarel.ta.net.model.StateCode;
import com.zendarel.ta.net.urls.UrlConfig;

import java.util.HashMap;

import org.json.JSONException;

public class EventStartRequest implements Operation {

	@Override
	public Bundle execute(Context context, Request request) throws ConnectionException, DataException {

		String apiUrl = UrlConfig.getInstance().apiUrl(request.getApiName());

		HashMap<String, String> params = new HashMap<String, String>();
		params.put("session_id", request.getString("session_id"));
		// uid and rsid are optional and are omitted when zero or negative; eid and hid are always
		// sent.
		if (request.getLong("uid") > 0L) {
			params.put("uid", request.getLongAsString("uid"));
		}
		params.put("eid", request.getLongAsString("eid"));
		params.put("hid", request.getLongAsString("hid"));
		if (request.getLong("rsid") > 0L) {
			params.put("rsid", request.getLongAsString("rsid"));
		}
		// start_time is put as the Request's string, even when that string is null.
		params.put("start_time", request.getString("start_time"));

		CachedRequestTask requestTask = new CachedRequestTask(context, apiUrl, request);
		requestTask.setMethod(HttpMethod.POST);
		requestTask.setParameters(params);
		ApiResult apiResult = requestTask.execute();

		return parseResponse(context, apiResult.body);
	}

	/**
	 * Any exception while reading the reply is logged and rethrown as one localized DataException.
	 */
	private Bundle parseResponse(Context context, String response) throws DataException {
		Bundle bundle = new Bundle();
		StateCode newRetCode = null;
		try {
			ApiResponse apiResponse = new ApiResponse(response);
			// Only the return code is taken; any data object in the reply is ignored.
			newRetCode = new StateCode(apiResponse.getRetCode());
		} catch (JSONException e) {
			Logger.warn(e);
			throw new DataException(context.getString(R.string.execption_data_error));
		} catch (Exception e) {
			Logger.warn(e);
			throw new DataException(context.getString(R.string.execption_data_error));
		}

		bundle.putParcelable(ResponseKeys.retCode, newRetCode);
		return bundle;
	}

}
