package com.zendarel.ta.net.entity;

import android.content.Context;
import android.os.Bundle;

import com.zendarel.ta.R;
import com.zendarel.ta.lib.datadroid.exception.c;
import com.zendarel.ta.lib.datadroid.c.b;
import com.zendarel.ta.lib.log.Logger;
import com.zendarel.ta.net.executor.CachedRequestTask;
import com.zendarel.ta.net.keys.ResponseKeys;
import com.zendarel.ta.net.model.ApiResponse;
import com.zendarel.ta.net.model.StateCode;
import com.zendarel.ta.net.urls.UrlConfig;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Posts a label for entity eid. The Bundle holds the StateCode and, when the server returns one,
 * the new label_id.
 */
public class EntityLabelTask implements com.zendarel.ta.lib.datadroid.d.d.a_2 {
	@Override
	public Bundle a(Context context, com.zendarel.ta.lib.datadroid.requestmanager.a_2 request)
			throws com.zendarel.ta.lib.datadroid.a.a_2, c {
		String url = UrlConfig.getInstance().apiUrl(request.e());
		
		HashMap<String, String> urlParams = new HashMap<String, String>();

		urlParams.put("session_id", request.m("session_id"));
		
		if (request.h("uid") > 0) {
			urlParams.put("uid", request.i("uid"));
		}
		
		urlParams.put("eid", request.i("eid"));
        urlParams.put("label", request.m("label"));
		
		CachedRequestTask requestTask = new CachedRequestTask(context, url,
				request);
		requestTask.setMethod(b.b_2.POST);
		requestTask.normalizeHeaders(urlParams);
		b.a_2 result = requestTask.fetch();
		return parseResponse(context, result.b);
	}

	private Bundle parseResponse(Context context, String response)
			throws c {
		Bundle bundle = new Bundle();

		StateCode stateCode;
        // -1 marks "no id". optLong also falls back to -1 when label_id is missing or not a
        // number.
        long labelId = -1;

		// Both catch branches turn any parse failure into the same c exception with the data-error
		// message.
		try {
			ApiResponse apiResponse = new ApiResponse(response);

			stateCode = new StateCode(apiResponse.getRetCode());
			
            if (stateCode.isSystemError()) {
                JSONObject jsonData = apiResponse.getData();
                
                if (jsonData != null) {
                    labelId = jsonData.optLong("label_id", -1);
                }
            }
		} catch (JSONException e) {
			Logger.warn(e);
			throw new c(
					context.getString(R.string.execption_data_error));
		} catch (Exception e) {
			Logger.warn(e);
			throw new c(
					context.getString(R.string.execption_data_error));
		}

		bundle.putParcelable(ResponseKeys.retCode, stateCode);
        
        // label_id is stored only when positive, so callers must treat a missing key as "no id"
        // rather than read Bundle's default of 0.
        if (labelId > 0) {
            bundle.putLong("label_id", labelId);
        }

		return bundle;
	}
}
