/*
 * Fetches a page of active items from the API named by the request and turns the reply into a
 * Bundle. execute builds POST parameters from the Request, sends them through a CachedRequestTask,
 * and passes the body text to parseResponse. parseResponse reads the return code and, in one
 * branch, the data object, and parseActives converts that object's items array into
 * EntityMsgActive objects. Any parse failure becomes a DataException with a localized message, so
 * callers get either a Bundle holding at least the return code or an exception.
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
import com.zendarel.ta.net.model.item.emsg.EntityMsgActive;
import com.zendarel.ta.net.keys.ResponseKeys;
import com.zendarel.ta.net.urls.UrlConfig;
import com.zendarel.ta.lib.log.Logger;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ActiveEMsgsRequest implements RequestService.Operation {
	@Override
	public Bundle execute(final Context context, Request request) throws ConnectionException, DataException {
		// The endpoint comes from UrlConfig, keyed by the request's API name, so this class serves
		// whichever name the Request carries.
		String url = UrlConfig.getInstance().apiUrl(request.getApiName());

		HashMap<String, String> params = new HashMap<String, String>();
		params.put("session_id", request.getString("session_id"));

		// uid and latest_time are each sent only when request.getLong() for that key is above zero. Zero
		// or negative leaves the parameter out.
		if (request.getLong("uid") > 0) {
			params.put("uid", request.getLongAsString("uid"));
		}

		if (request.getLong("latest_time") > 0) {
			params.put("latest_time", request.getLongAsString("latest_time"));
		}
		// offset is always sent, with "0" used when request.getInt("offset") is negative. len is simply
		// omitted when negative.
		params.put("offset", request.getInt("offset") >= 0 ? request.getIntAsString("offset") : "0");
		if (request.getInt("len") >= 0) {
			params.put("len", request.getIntAsString("len"));
		}

		// Method and parameters are set on the task before execute(), whose result body string is
		// the only part handed on to parseResponse.
		CachedRequestTask task = new CachedRequestTask(context, url, request);
		task.setMethod(HttpConstants.HttpMethod.POST);
		task.setParameters(params);

		return parseResponse(context, task.execute().body);
	}

	/**
	 * stateCode is assigned before any branch, so when no exception escapes, the retCode entry is
	 * always present. latest_time is also always put, defaulting to 0 when absent. The item list
	 * is added only when parsed; for example, total_num 0 or a missing data object leaves the
	 * sys_bc_emsg_actives key out entirely.
	 */
	private Bundle parseResponse(final Context context, final String responseText) throws DataException {
		Bundle bundle = new Bundle();
		ArrayList<EntityMsgActive> actives = null;
		long latestTime = 0L;
		StateCode stateCode;
		try {
			ApiResponse response = new ApiResponse(responseText);
			stateCode = new StateCode(response.getRetCode());
			// Data is read only when isSystemError() returns true; otherwise only the return code
			// and a latest_time of 0 reach the Bundle.
			if (stateCode.isSystemError()) {
				JSONObject optData = response.getData();
				if (optData != null) {
					latestTime = optData.optLong("latest_time", 0);
					// total_num gates parsing, so a reply that has items but a total_num of 0 or
					// no total_num yields no list.
					if (optData.optInt("total_num", 0) > 0) {
						actives = this.parseActives(optData.optJSONArray("items"));
					}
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
		bundle.putLong("latest_time", latestTime);
		if (actives != null) {
			bundle.putParcelableArrayList("sys_bc_emsg_actives", actives);
		}
		return bundle;
	}

	/**
	 * Returns null for a missing items array, otherwise a list presized to the array length.
	 * Entries that are not JSON objects are skipped, so the list can be shorter than the array:
	 * three entries with one number among them yield two items. An empty array gives an empty,
	 * non-null list.
	 */
	private ArrayList<EntityMsgActive> parseActives(JSONArray optaActive) {
		ArrayList<EntityMsgActive> actives = null;
		if (optaActive != null && optaActive != JSONObject.NULL) {
			actives = new ArrayList<EntityMsgActive>(optaActive.length());
			for (int i = 0; i < optaActive.length(); ++i) {
				JSONObject optActive = optaActive.optJSONObject(i);
				if (optActive != null && optActive != JSONObject.NULL) {
					EntityMsgActive temp = EntityMsgActive.parse(optActive);
					actives.add(temp);
				}
			}
		}
		return actives;
	}
}
