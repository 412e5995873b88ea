package com.zendarel.ta.net.event.schedule;

import android.content.Context;
import android.os.Bundle;

import com.zendarel.ta.R;
import com.zendarel.ta.lib.log.Logger;
import com.zendarel.ta.net.executor.CachedRequestTask;
import com.zendarel.ta.net.keys.ResponseKeys;
import com.zendarel.ta.net.model.ApiResponse;
import com.zendarel.ta.net.model.StateCode;
import com.zendarel.ta.net.urls.UrlConfig;

import java.util.Arrays;
import java.util.HashMap;

import org.json.JSONException;

/**
 * 提交片段Id及地址，仅返回状态码
 * 
 */
public class SegmentsBySidQuery implements com.zendarel.ta.lib.datadroid.d.d.a_2 {

	@Override
	public Bundle a(Context context,
			com.zendarel.ta.lib.datadroid.requestmanager.a_2 request)
			throws com.zendarel.ta.lib.datadroid.a.a_2,
			com.zendarel.ta.lib.datadroid.a.c {
		com.zendarel.ta.lib.datadroid.c.b.a_2 apiResult = null;
		String url = UrlConfig.getInstance().apiUrl(request.e());
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("session_id", request.m("session_id"));
		if (request.h("uid") > 0)
			params.put("uid", request.i("uid"));

		long[] sids = request.j("sids");
		StringBuilder sb = null;
		String arrayStr = null;
		// A null or empty sids array leaves the key out entirely.
		if (sids != null && sids.length > 0) {
			sb = new StringBuilder();
			sb.append(Arrays.toString(sids));
			// Arrays.toString gives "[3, 7, 12]"; dropping the first and last character sends "3,
			// 7, 12".
			arrayStr = sb.substring(1, sb.length() - 1);
			params.put("sids", arrayStr);
		}

		String address = request.m("address");
		if (address != null)
			params.put("address", address);

		CachedRequestTask task = new CachedRequestTask(context, url, request);
		task.setMethod(com.zendarel.ta.lib.datadroid.c.b.b_2.POST);
		task.normalizeHeaders(params);
		apiResult = task.execute();
		return parseResponse(context, apiResult.b);
	}

	/**
	 * Only the return code is taken from the response; any data it carries is ignored. Every parse
	 * failure, JSON or other, becomes the same data-error exception.
	 */
	private Bundle parseResponse(Context context, String response)
			throws com.zendarel.ta.lib.datadroid.a.c {
		Bundle bundle = new Bundle();

		StateCode retCode = null;
		try {
			ApiResponse apiResponse = new ApiResponse(response);
			retCode = new StateCode(apiResponse.getRetCode());

		} catch (JSONException e) {
			Logger.warn(e);
			throw new com.zendarel.ta.lib.datadroid.a.c(context
					.getString(R.string.execption_data_error));
		} catch (Exception e) {
			Logger.warn(e);
			throw new com.zendarel.ta.lib.datadroid.a.c(context
					.getString(R.string.execption_data_error));
		}

		// retCode is never null here, since every failure above throws.
		bundle.putParcelable(ResponseKeys.retCode, retCode);
		return bundle;

	}
}
