/*
 * Posts an event form with the session, an optional uid, eid, ebranch and index to the URL for the
 * request's API name. It returns a Bundle with the reply's StateCode and a seq_num value. execute
 * builds the form and sends it through CachedRequestTask, then passes the body to parseResponse,
 * which wraps every parse failure in a DataException.
 */
package com.zendarel.ta.net.profile;

import android.content.Context;
import android.os.Bundle;

import com.zendarel.ta.R;
import com.zendarel.ta.lib.log.Logger;
import com.zendarel.ta.net.urls.UrlConfig;
import com.zendarel.ta.net.keys.ResponseKeys;
import com.zendarel.ta.net.executor.CachedRequestTask;
import com.zendarel.ta.net.model.ApiResponse;
import com.zendarel.ta.net.model.StateCode;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class EventRequest implements com.zendarel.ta.lib.datadroid.service.RequestService.Operation {

	@Override
	public Bundle execute(Context context, com.zendarel.ta.lib.datadroid.requestmanager.Request request)
			throws com.zendarel.ta.lib.datadroid.exception.ConnectionException, com.zendarel.ta.lib.datadroid.exception.DataException {
		String url = UrlConfig.getInstance().apiUrl(request.getApiName());
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("session_id", request.getString("session_id"));
		// uid is sent only when getLong("uid") is positive; otherwise the key is left out of the form.
		if (request.getLong("uid") > 0) {
			params.put("uid", request.getLongAsString("uid"));
		}
		params.put("eid", request.getLongAsString("eid"));
        // ebranch and index are read as ints, while eid and uid are read as longs. All three of
        // eid, ebranch and index are put whatever the request holds for them.
        params.put("ebranch", request.getIntAsString("ebranch"));
        params.put("index", request.getIntAsString("index"));
		CachedRequestTask task = new CachedRequestTask(context, url, request);
		task.setMethod(com.zendarel.ta.lib.datadroid.network.HttpConstants.HttpMethod.POST);
		task.setParameters(params);
		String response = task.execute().body;
		return parseResponse(context, response);
	}

	private Bundle parseResponse(Context context, String response)
			throws com.zendarel.ta.lib.datadroid.exception.DataException {
		Bundle result = new Bundle();
		try {
			ApiResponse resp = new ApiResponse(response);
			StateCode stateCode = new StateCode(resp.getRetCode());
            // -1 marks that no sequence number was read. It keeps that value unless the state
            // code's isSystemError returns true and the reply carries a data object.
            long seqNum = -1;
            if(stateCode.isSystemError()){
                JSONObject data = resp.getData();
                if(data != null){
                    // optLong falls back to -1 when seq_num is missing or cannot be read as a
                    // number.
                    seqNum = data.optLong("seq_num", -1);
                }
            }
			result.putParcelable(ResponseKeys.retCode, stateCode);
            // seq_num is always put, so callers test for -1 rather than for the key. For example,
            // a system-error reply whose data holds seq_num 42 yields 42, and any other reply
            // yields -1.
            result.putLong("seq_num", seqNum);
		} catch (JSONException e) {
			Logger.warn(e);
			throw new com.zendarel.ta.lib.datadroid.exception.DataException(
					context.getString(R.string.execption_data_error));
		} catch (Exception e) {
			Logger.warn(e);
			throw new com.zendarel.ta.lib.datadroid.exception.DataException(
					context.getString(R.string.execption_data_error));
		}

		return result;
	}
}
