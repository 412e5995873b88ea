/*
 * Fetches an invitation code and its validity time for one entity. execute posts session_id, an
 * optional uid and eid through a CachedRequestTask. When isSystemError() is true and a data object
 * exists, parseResponse extracts invitation_code and valid_time from it. Each of those two is
 * added to the Bundle only if present with a usable value, so callers must check for the keys
 * rather than rely on defaults.
 */
package com.zendarel.ta.net.entity;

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
import com.zendarel.ta.net.keys.ResponseKeys;
import com.zendarel.ta.net.urls.UrlConfig;
import com.zendarel.ta.lib.log.Logger;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class InvitationCodeRequest implements RequestService.Operation {
	@Override
	public Bundle execute(final Context context, Request request) throws ConnectionException, DataException {
		String url = UrlConfig.getInstance().apiUrl(request.getApiName());

		HashMap<String, String> params = new HashMap<String, String>();
		params.put("session_id", request.getString("session_id"));

		// uid goes in only when above zero; eid is always sent.
		if (request.getLong("uid") > 0) {
			params.put("uid", request.getLongAsString("uid"));
		}
		params.put("eid", request.getLongAsString("eid"));

		CachedRequestTask task = new CachedRequestTask(context, url, request);
		task.setMethod(HttpConstants.HttpMethod.POST);
		task.setParameters(params);

		return parseResponse(context, task.execute().body);
	}

	private Bundle parseResponse(final Context context, final String responseText) throws DataException {
		Bundle bundle = new Bundle();
		// null and -1 act as not-found markers and are checked again when the Bundle is filled.
		String invitationCode = null;
		int validTime = -1;
		StateCode stateCode;
		try {
			ApiResponse response = new ApiResponse(responseText);
			stateCode = new StateCode(response.getRetCode());
			if (stateCode.isSystemError()) {
				JSONObject optData = response.getData();
				if (optData != null) {
					// isNull is checked first because optString on a JSON null value returns the
					// text "null" rather than the fallback. With the check, a null code stays null
					// and is left out of the Bundle.
					if (!optData.isNull("invitation_code")) {
						invitationCode = optData.optString("invitation_code", null);
					}
					// A missing or non-numeric valid_time gives -1. Zero counts as valid:
					// valid_time 0 is stored, while -1 or any other negative value is not.
					validTime = optData.optInt("valid_time", -1);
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
		if (invitationCode != null) {
			bundle.putString("invitation_code", invitationCode);
		}
		if (validTime >= 0) {
			bundle.putInt("valid_time", validTime);
		}

		return bundle;
	}

}
