/*
 * Sends a comment on a segment as a POST form request and turns the reply into a Bundle. execute
 * copies the session, optional user id, event id, segment id, optional fcid and comment text into
 * a string map and runs it through a CachedRequestTask. parseResponse then reads the return code
 * and, when the StateCode test passes, the new comment id.
 */
package com.zendarel.ta.net.entity.action;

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
import org.json.JSONObject;

public class SegmentCommentRequest implements Operation {

	@Override
	public Bundle execute(Context context, Request request) throws ConnectionException, DataException {

		String apiUrl = UrlConfig.getInstance().apiUrl(request.getApiName());

		HashMap<String, String> params = new HashMap<String, String>();
		params.put("session_id", request.getString("session_id"));
		// uid and fcid are optional, so zero or a negative value leaves the key out of the form,
		// while eid and sid are always sent.
		if (request.getLong("uid") > 0L) {
			params.put("uid", request.getLongAsString("uid"));
		}
		params.put("eid", request.getLongAsString("eid"));
		params.put("sid", request.getLongAsString("sid"));
		if (request.getLong("fcid") > 0L) {
			params.put("fcid", request.getLongAsString("fcid"));
		}
		params.put("comment", request.getString("comment"));

		CachedRequestTask requestTask = new CachedRequestTask(context, apiUrl, request);
		requestTask.setMethod(HttpMethod.POST);
		requestTask.setParameters(params);
		ApiResult apiResult = requestTask.execute();

		// Only the response body is used; connection failures surface as ConnectionException from
		// execute() before parsing.
		return parseResponse(context, apiResult.body);
	}

	/**
	 * Any failure while parsing, JSON or otherwise, is logged and rethrown as the same
	 * DataException with a localized message, so callers see one error type.
	 */
	private Bundle parseResponse(Context context, String response) throws DataException {
		Bundle bundle = new Bundle();
		StateCode newRetCode = null;
		long commentId = -1L;
		try {
			ApiResponse apiResponse = new ApiResponse(response);
			newRetCode = new StateCode(apiResponse.getRetCode());
			// The data object is read only when isSystemError() returns true; otherwise the Bundle
			// carries just the return code.
			if (newRetCode.isSystemError()) {
				JSONObject jsonData = apiResponse.getData();
				if (jsonData != null) {
					// optLong gives -1 when cid is absent or not a number, and the check below
					// then keeps cid out of the Bundle.
					commentId = jsonData.optLong("cid", -1L);
				}
			}
		} catch (JSONException e) {
			Logger.warn(e);
			throw new DataException(context.getString(R.string.execption_data_error));
		} catch (Exception e) {
			Logger.warn(e);
			throw new DataException(context.getString(R.string.execption_data_error));
		}

		// Reaching this line means both constructors succeeded, so the return code put here is
		// never null.
		bundle.putParcelable(ResponseKeys.retCode, newRetCode);
		if (commentId > 0L) {
			bundle.putLong("cid", commentId);
		}
		return bundle;
	}

}
