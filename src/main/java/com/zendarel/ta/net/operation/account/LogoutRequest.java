package com.zendarel.ta.net.operation.account;

import android.content.Context;
import android.os.Bundle;

import com.zendarel.ta.R;
import com.zendarel.ta.lib.log.Logger;
import com.zendarel.ta.net.executor.CachedRequestTask;
import com.zendarel.ta.net.keys.ResponseKeys;
import com.zendarel.ta.net.model.ApiResponse;
import com.zendarel.ta.net.model.StateCode;
import com.zendarel.ta.net.urls.UrlConfig;

import java.util.HashMap;

import org.json.JSONException;

/**
 * Ends the session on the server. The reply contributes only the return code.
 */
public class LogoutRequest implements com.zendarel.ta.lib.datadroid.d.d.a_2 {

	@Override
	public Bundle a(Context context, com.zendarel.ta.lib.datadroid.requestmanager.a_2 request)
			throws com.zendarel.ta.lib.datadroid.a.a_2, com.zendarel.ta.lib.datadroid.a.c {
		String apiUrl = UrlConfig.getInstance().apiUrl(request.e());

		HashMap<String, String> formData = new HashMap<String, String>();
		formData.put("session_id", request.m("session_id"));
		// The uid is sent only when request.h("uid") is positive. Otherwise only session_id
		// identifies the caller.
		if (request.h("uid") > 0) {
			formData.put("uid", request.i("uid"));
		}
		CachedRequestTask requestTask = new CachedRequestTask(context, apiUrl, request);
		requestTask.setMethod(com.zendarel.ta.lib.datadroid.c.b.b_2.POST);
		requestTask.normalizeHeaders(formData);

		return parseResponse(context, requestTask.execute().body);
	}

	private Bundle parseResponse(Context context, String response) throws com.zendarel.ta.lib.datadroid.a.c {
		Bundle result = new Bundle();
		StateCode error = null;
		// Both catch branches log and rethrow the same data-error exception, so a returned bundle
		// always holds a return code.
		try {
			ApiResponse apiResponse = new ApiResponse(response);
			error = new StateCode(apiResponse.getRetCode());
		} catch (JSONException e) {
			Logger.warn(e);
			throw new com.zendarel.ta.lib.datadroid.a.c(context.getString(R.string.execption_data_error));
		} catch (Exception e) {
			Logger.warn(e);
			throw new com.zendarel.ta.lib.datadroid.a.c(context.getString(R.string.execption_data_error));
		}
		result.putParcelable(ResponseKeys.retCode, error);
		return result;
	}
}
