package com.zendarel.ta.net.entity;

import android.content.Context;
import android.os.Bundle;

import com.zendarel.ta.R;
import com.zendarel.ta.lib.datadroid.exception.c;
import com.zendarel.ta.lib.datadroid.c.b;
import com.zendarel.ta.lib.log.Logger;
import com.zendarel.ta.net.executor.CachedRequestTask;
import com.zendarel.ta.net.keys.ResponseKeys;
import com.zendarel.ta.net.model.ApiResponse;
import com.zendarel.ta.net.model.StateCode;
import com.zendarel.ta.net.urls.UrlConfig;

import java.util.HashMap;

import org.json.JSONException;

/**
 * Posts an application from the applicant's uid and eid to the entity eid. The Bundle returned
 * carries only the parsed StateCode under ResponseKeys.retCode.
 */
public class ApplyEntityTask implements com.zendarel.ta.lib.datadroid.d.d.a_2 {
	@Override
	public Bundle a(Context context, com.zendarel.ta.lib.datadroid.requestmanager.a_2 request)
			throws com.zendarel.ta.lib.datadroid.a.a_2, c {
		String url = UrlConfig.getInstance().apiUrl(request.e());
		
		HashMap<String, String> urlParams = new HashMap<String, String>();

		urlParams.put("session_id", request.m("session_id"));
		
		// uid is left out when the value read for it is not positive, so a zero or negative id
		// never reaches the server.
		if (request.h("uid") > 0) {
			urlParams.put("uid", request.i("uid"));
		}
		urlParams.put("eid", request.i("eid"));
        urlParams.put("applicant_uid", request.i("applicant_uid"));
        urlParams.put("applicant_eid", request.i("applicant_eid"));
		
		CachedRequestTask requestTask = new CachedRequestTask(context, url,
				request);
		requestTask.setMethod(b.b_2.POST);
		requestTask.normalizeHeaders(urlParams);
		b.a_2 result = requestTask.fetch();
		return parseResponse(context, result.b);
	}

	private Bundle parseResponse(Context context, String response)
			throws c {
		Bundle bundle = new Bundle();

		StateCode stateCode;

		// Every parse failure, JSON or otherwise, is logged and rethrown as c with the same
		// data-error message, so callers handle one error type.
		try {
			ApiResponse apiResponse = new ApiResponse(response);

			stateCode = new StateCode(apiResponse.getRetCode());
		} catch (JSONException e) {
			Logger.warn(e);
			throw new c(
					context.getString(R.string.execption_data_error));
		} catch (Exception e) {
			Logger.warn(e);
			throw new c(
					context.getString(R.string.execption_data_error));
		}

		bundle.putParcelable(ResponseKeys.retCode, stateCode);

		return bundle;
	}
}
