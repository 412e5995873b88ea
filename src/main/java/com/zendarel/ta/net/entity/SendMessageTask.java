/*
 * Posts a message for an entity. execute sends eid and an optional message with the session and an
 * optional uid. parseResponse extracts the return code and, when present, a sequence number from
 * the data object. The Bundle always holds the StateCode under ResponseKeys.retCode and holds
 * "seq_num" only when a positive value came back.
 */
package com.zendarel.ta.net.entity;

import android.content.Context;
import android.os.Bundle;

import com.zendarel.ta.R;
import com.zendarel.ta.lib.datadroid.exception.DataException;
import com.zendarel.ta.lib.datadroid.network.HttpConstants;
import com.zendarel.ta.lib.log.Logger;
import com.zendarel.ta.net.executor.CachedRequestTask;
import com.zendarel.ta.net.keys.ResponseKeys;
import com.zendarel.ta.net.model.ApiResponse;
import com.zendarel.ta.net.model.StateCode;
import com.zendarel.ta.net.urls.UrlConfig;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class SendMessageTask implements com.zendarel.ta.lib.datadroid.service.RequestService.Operation {
	@Override
	public Bundle execute(Context context, com.zendarel.ta.lib.datadroid.requestmanager.Request request)
			throws com.zendarel.ta.lib.datadroid.exception.ConnectionException, DataException {
		String url = UrlConfig.getInstance().apiUrl(request.getApiName());
		
		HashMap<String, String> urlParams = new HashMap<String, String>();

		urlParams.put("session_id", request.getString("session_id"));
		
		// uid is sent only when it is positive.
		if (request.getLong("uid") > 0) {
			urlParams.put("uid", request.getLongAsString("uid"));
		}
		
		urlParams.put("eid", request.getLongAsString("eid"));
        String message = request.getString("message");
        
        // A null message leaves the parameter out; an empty string is still sent.
        if (message != null) {
	        urlParams.put("message", message);
        }
		
		CachedRequestTask requestTask = new CachedRequestTask(context, url,
				request);
		requestTask.setMethod(HttpConstants.HttpMethod.POST);
		requestTask.setParameters(urlParams);
		HttpConstants.ApiResult result = requestTask.execute();
		return parseResponse(context, result.body);
	}

	private Bundle parseResponse(Context context, String response)
			throws DataException {
		Bundle bundle = new Bundle();

		StateCode stateCode;
        // -1 means "no sequence number" and is kept when the reply carries no data.
        long seqNum = -1;

		try {
			ApiResponse apiResponse = new ApiResponse(response);

			stateCode = new StateCode(apiResponse.getRetCode());
			
            // Data is read only when isSystemError() returns true; optLong falls back to -1 when
            // seq_num is missing or not numeric.
            if (stateCode.isSystemError()) {
                JSONObject jsonData = apiResponse.getData();
                
                if (jsonData != null) {
                    seqNum = jsonData.optLong("seq_num", -1);
                }
            }
		} catch (JSONException e) {
			Logger.warn(e);
			throw new DataException(
					context.getString(R.string.execption_data_error));
		} catch (Exception e) {
			Logger.warn(e);
			throw new DataException(
					context.getString(R.string.execption_data_error));
		}

		bundle.putParcelable(ResponseKeys.retCode, stateCode);
        
        // Only positive values are stored, so both 0 and the -1 default leave seq_num absent, and
        // callers must check for the key.
        if (seqNum > 0) {
            bundle.putLong("seq_num", seqNum);
        }

		return bundle;
	}
}
