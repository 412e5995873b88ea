/*
 * Adds a text label to an entity. execute posts eid and label with the session and an optional
 * uid. parseResponse extracts the return code and, when present, the new label id. The Bundle
 * always holds the StateCode under ResponseKeys.retCode and holds "label_id" only when a positive
 * id came back.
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

public class EntityLabelTask implements com.zendarel.ta.lib.datadroid.service.RequestService.Operation {
	@Override
	public Bundle execute(Context context, com.zendarel.ta.lib.datadroid.requestmanager.Request request)
			throws com.zendarel.ta.lib.datadroid.exception.ConnectionException, DataException {
		String url = UrlConfig.getInstance().apiUrl(request.getApiName());
		
		HashMap<String, String> urlParams = new HashMap<String, String>();

		urlParams.put("session_id", request.getString("session_id"));
		
		// uid is omitted unless it is positive.
		if (request.getLong("uid") > 0) {
			urlParams.put("uid", request.getLongAsString("uid"));
		}
		
		urlParams.put("eid", request.getLongAsString("eid"));
        // label is always included, exactly as returned by getString.
        urlParams.put("label", request.getString("label"));
		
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
        // -1 marks "no id"; it stays -1 unless the data object supplies a value.
        long labelId = -1;

		try {
			ApiResponse apiResponse = new ApiResponse(response);

			stateCode = new StateCode(apiResponse.getRetCode());
			
            // The data object is read only when isSystemError() returns true; optLong yields -1
            // when label_id is missing or not a number.
            if (stateCode.isSystemError()) {
                JSONObject jsonData = apiResponse.getData();
                
                if (jsonData != null) {
                    labelId = jsonData.optLong("label_id", -1);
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
        
        // Zero and negative ids are dropped, so a reply with label_id 0 leaves the key absent just
        // like a missing one, and callers should check containsKey.
        if (labelId > 0) {
            bundle.putLong("label_id", labelId);
        }

		return bundle;
	}
}
