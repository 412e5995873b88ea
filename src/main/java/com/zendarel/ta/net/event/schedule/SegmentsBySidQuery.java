/*
 * Sends a list of segment ids and an optional address to the server and returns only the resulting
 * status code. execute builds POST parameters and runs a CachedRequestTask. parseResponse reads
 * the status code and ignores any data in the response, so the returned Bundle holds only that
 * code.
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
import com.zendarel.ta.net.urls.UrlConfig;

import java.util.Arrays;
import java.util.HashMap;

import org.json.JSONException;

/**
 * 提交片段Id及地址，仅返回状态码
 * 
 */
public class SegmentsBySidQuery implements com.zendarel.ta.lib.datadroid.service.RequestService.Operation {

	@Override
	public Bundle execute(Context context,
			com.zendarel.ta.lib.datadroid.requestmanager.Request request)
			throws com.zendarel.ta.lib.datadroid.exception.ConnectionException,
			com.zendarel.ta.lib.datadroid.exception.DataException {
		com.zendarel.ta.lib.datadroid.network.HttpConstants.ApiResult apiResult = null;
		String url = UrlConfig.getInstance().apiUrl(request.getApiName());
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("session_id", request.getString("session_id"));
		// uid is added only when positive; session_id is always put, whatever the request holds.
		if (request.getLong("uid") > 0)
			params.put("uid", request.getLongAsString("uid"));

		long[] sids = request.getLongArray("sids");
		StringBuilder sb = null;
		String arrayStr = null;
		// sids are sent as Arrays.toString without its brackets, so {4, 8} becomes "4, 8". A null
		// or empty array leaves the sids parameter out.
		if (sids != null && sids.length > 0) {
			sb = new StringBuilder();
			sb.append(Arrays.toString(sids));
			arrayStr = sb.substring(1, sb.length() - 1);
			params.put("sids", arrayStr);
		}

		String address = request.getString("address");
		// address is sent only when non-null.
		if (address != null)
			params.put("address", address);

		CachedRequestTask task = new CachedRequestTask(context, url, request);
		task.setMethod(com.zendarel.ta.lib.datadroid.network.HttpConstants.HttpMethod.POST);
		task.setParameters(params);
		apiResult = task.execute();
		return parseResponse(context, apiResult.body);
	}

	private Bundle parseResponse(Context context, String response)
			throws com.zendarel.ta.lib.datadroid.exception.DataException {
		Bundle bundle = new Bundle();

		StateCode retCode = null;
		try {
			// Failures while reading the code, JSON or otherwise, are logged and become a
			// DataException with the localized data-error message.
			ApiResponse apiResponse = new ApiResponse(response);
			retCode = new StateCode(apiResponse.getRetCode());

		} catch (JSONException e) {
			Logger.warn(e);
			throw new com.zendarel.ta.lib.datadroid.exception.DataException(context
					.getString(R.string.execption_data_error));
		} catch (Exception e) {
			Logger.warn(e);
			throw new com.zendarel.ta.lib.datadroid.exception.DataException(context
					.getString(R.string.execption_data_error));
		}

		// Only the status code is stored; callers get no other key from this operation.
		bundle.putParcelable(ResponseKeys.retCode, retCode);
		return bundle;

	}
}
