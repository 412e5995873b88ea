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

/**
 * Posts eid, sid and reid with the session and returns a bundle holding only the parsed state code
 * under ResponseKeys.retCode.
 */
public class EntityReplyRequest implements com.zendarel.ta.lib.datadroid.d.d.a_2 {

	@Override
	public Bundle
			a(Context context, Request request) throws com.zendarel.ta.lib.datadroid.a.a_2, com.zendarel.ta.lib.datadroid.a.c {
		String apiUrl = UrlConfig.getInstance().apiUrl(request.e());
		HashMap<String, String> headers = new HashMap<String, String>();
		headers.put("session_id", request.m("session_id"));
		// uid is sent only when the value read for it is positive; the other headers are put
		// whatever their value.
		if (request.h("uid") > 0) {
			headers.put("uid", request.i("uid"));
		}
		headers.put("eid", request.i("eid"));
		headers.put("sid", request.i("sid"));
		headers.put("reid", request.i("reid"));
		CachedRequestTask task = new CachedRequestTask(context, apiUrl, request);
		task.setMethod(com.zendarel.ta.lib.datadroid.c.b.b_2.POST);
		task.normalizeHeaders(headers);
		String responseString = task.execute().b;
		return parseState(context, responseString);
	}

	/**
	 * Logs any failure while reading the response and rethrows it with the data error message; on
	 * success the bundle always carries a non-null StateCode.
	 */
	private Bundle parseState(Context context, String responseString) throws com.zendarel.ta.lib.datadroid.a.c {
		Bundle bundle = new Bundle();
		StateCode retCode = null;
		try {
			ApiResponse response = new ApiResponse(responseString);
			retCode = new StateCode(response.getRetCode());
		}
		catch (JSONException e) {
			Logger.warn(e);
			throw new com.zendarel.ta.lib.datadroid.a.c(context.getString(R.string.execption_data_error));
		}
		catch (Exception e) {
			Logger.warn(e);
			throw new com.zendarel.ta.lib.datadroid.a.c(context.getString(R.string.execption_data_error));
		}
		bundle.putParcelable(ResponseKeys.retCode, retCode);
		return bundle;
	}

}
