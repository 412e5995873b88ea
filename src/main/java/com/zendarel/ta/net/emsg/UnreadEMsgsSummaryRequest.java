/*
 * Retrieves an unread summary for one entity and packs it into a Bundle. execute posts session_id,
 * an optional uid and eid through a CachedRequestTask. parseResponse reads the return code; when
 * the isSystemError() branch is taken and a data object exists, it hands the whole data object to
 * UnreadEMsgsSummary.parse. On success the Bundle always carries the StateCode, and carries the
 * summary only when one was built.
 */
package com.zendarel.ta.net.emsg;

import android.content.Context;
import android.os.Bundle;

import com.zendarel.ta.R;
import com.zendarel.ta.lib.datadroid.exception.ConnectionException;
import com.zendarel.ta.lib.datadroid.exception.DataException;
import com.zendarel.ta.lib.datadroid.network.HttpConstants;
import com.zendarel.ta.lib.datadroid.requestmanager.Request;
import com.zendarel.ta.lib.datadroid.service.RequestService;
import com.zendarel.ta.net.executor.CachedRequestTask;
import com.zendarel.ta.net.model.ApiResponse;
import com.zendarel.ta.net.model.StateCode;
import com.zendarel.ta.net.model.item.emsg.UnreadEMsgsSummary;
import com.zendarel.ta.net.keys.ResponseKeys;
import com.zendarel.ta.net.urls.UrlConfig;
import com.zendarel.ta.lib.log.Logger;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class UnreadEMsgsSummaryRequest implements RequestService.Operation {

	@Override
	public Bundle execute(final Context context, Request request) throws ConnectionException, DataException {
		String url = UrlConfig.getInstance().apiUrl(request.getApiName());

		HashMap<String, String> params = new HashMap<String, String>();
		params.put("session_id", request.getString("session_id"));

		if (request.getLong("uid") > 0) {
			params.put("uid", request.getLongAsString("uid"));
		}
		// eid is sent unconditionally, unlike uid, which is dropped when request.getLong("uid") is zero
		// or below.
		params.put("eid", request.getLongAsString("eid"));

		CachedRequestTask task = new CachedRequestTask(context, url, request);
		task.setMethod(HttpConstants.HttpMethod.POST);
		task.setParameters(params);

		return parseResponse(context, task.execute().body);
	}

	/**
	 * summary starts as null, so a missing data object or the other branch of the return-code
	 * check leaves the unread_emsgs_summary key absent rather than present with a null value.
	 */
	private Bundle parseResponse(final Context context, final String responseText) throws DataException {
		Bundle bundle = new Bundle();
		UnreadEMsgsSummary summary = null;
		StateCode stateCode;
		try {
			ApiResponse response = new ApiResponse(responseText);
			stateCode = new StateCode(response.getRetCode());
			if (stateCode.isSystemError()) {
				JSONObject optData = response.getData();
				if (optData != null) {
					// The entire data object goes to UnreadEMsgsSummary.parse, so the field names
					// inside it are handled there, not here.
					summary = UnreadEMsgsSummary.parse(optData);
				}
			}
		} catch (JSONException e) {
			Logger.warn(e);
			throw new DataException(context.getString(R.string.execption_data_error));
		} catch (Exception e) {
			Logger.warn(e);
			throw new DataException(context.getString(R.string.execption_data_error));
		}

		bundle.putParcelable(ResponseKeys.retCode, stateCode);
		if (summary != null) {
			bundle.putParcelable("unread_emsgs_summary", summary);
		}
		return bundle;
	}
}
