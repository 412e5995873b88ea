package com.zendarel.ta.net.operation.account;

import android.content.Context;
import android.os.Bundle;

import com.zendarel.ta.R;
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
 * Registers a mobile account. The session_id, mobile, password and captcha all go in one POST
 * form.
 */
public class MobileRegisterRequest implements com.zendarel.ta.lib.datadroid.d.d.a_2 {

	@Override
	public Bundle a(Context context, com.zendarel.ta.lib.datadroid.requestmanager.a_2 request)
			throws com.zendarel.ta.lib.datadroid.a.a_2, com.zendarel.ta.lib.datadroid.a.c {
		String apiUrl = UrlConfig.getInstance().apiUrl(request.e());
		HashMap<String, String> formData = new HashMap<String, String>();
		formData.put("session_id", request.m("session_id"));
		formData.put("mobile", request.m("mobile"));
		formData.put("password", request.m("password"));
		formData.put("captcha", request.m("captcha"));

		CachedRequestTask requestTask = new CachedRequestTask(context, apiUrl, request);
		requestTask.setMethod(com.zendarel.ta.lib.datadroid.c.b.b_2.POST);
		requestTask.normalizeHeaders(formData);		

		return parseResponse(context, requestTask.execute().body);
	}
	
	private Bundle parseResponse(Context context, String response) throws com.zendarel.ta.lib.datadroid.a.c {
		Bundle result = new Bundle();
		StateCode error = null;
		// This stays -1 unless data was read and carried a numeric "uid".
		long uid = -1;
		
		try {
			ApiResponse apiResponse = new ApiResponse(response);
			error = new StateCode(apiResponse.getRetCode());
			if (error.isSystemError()) {
				JSONObject jsonData = apiResponse.getData();
				if (jsonData != null) {
					uid = jsonData.optLong("uid", -1);
				}
			}
		} catch (JSONException e) {
			Logger.warn(e);
			throw new com.zendarel.ta.lib.datadroid.a.c(context.getString(R.string.execption_data_error));
		} catch (Exception e) {
			Logger.warn(e);
			throw new com.zendarel.ta.lib.datadroid.a.c(context.getString(R.string.execption_data_error));
		}

		result.putParcelable(ResponseKeys.retCode, error);
		// The uid is stored only when positive. A missing uid (-1) and 0 both leave the key out,
		// so callers should check containsKey("uid").
		if (uid > 0) {
			result.putLong("uid", uid);
		}

		return result;
	}
}
