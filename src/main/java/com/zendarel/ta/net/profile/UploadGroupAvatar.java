/*
 * Uploads an avatar image for the group gid as a multipart request and returns the server's return
 * code, along with any avatar value the server sends back. execute wraps each field as a
 * MultipartPart and calls executeMultipart on a CachedRequestTask. parseResponse builds a Bundle
 * with the StateCode under ResponseKeys.retCode and, when present, the avatar string under
 * gavatar.
 */
package com.zendarel.ta.net.profile;

import android.content.Context;
import android.os.Bundle;

import com.zendarel.ta.R;
import com.zendarel.ta.lib.datadroid.exception.DataException;
import com.zendarel.ta.lib.datadroid.exception.ResponseException;
import com.zendarel.ta.lib.datadroid.network.HttpConstants.MultipartPart;
import com.zendarel.ta.lib.datadroid.requestmanager.Request;
import com.zendarel.ta.lib.datadroid.service.RequestService.Operation;
import com.zendarel.ta.lib.log.Logger;
import com.zendarel.ta.net.keys.ResponseKeys;
import com.zendarel.ta.net.urls.UrlConfig;
import com.zendarel.ta.net.model.ApiResponse;
import com.zendarel.ta.net.model.StateCode;
import com.zendarel.ta.net.model.item.base.Attachment;
import com.zendarel.ta.net.executor.CachedRequestTask;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class UploadGroupAvatar implements Operation {

	@Override
	public Bundle execute(Context context, Request request) throws ResponseException,
			DataException {
		String url = UrlConfig.getInstance().apiUrl(request.getApiName());
		HashMap<String, MultipartPart> parameters = new HashMap<String, MultipartPart>();
		// session_id。
		parameters.put("session_id", new MultipartPart(request.getString("session_id")));
		// Unlike the form requests, this one sends uid whatever its value, with no check for 0.
		parameters.put("uid", new MultipartPart(request.getLongAsString("uid")));
		parameters.put("gid", new MultipartPart(request.getLongAsString("gid")));
		// The request must carry an Attachment under gavatar. Its file bytes and name become the
		// file part, and the cast and field reads assume it is present.
		Attachment att = (Attachment)request.getParcelable("gavatar");
		parameters.put("gavatar", new MultipartPart(att.fileData, att.fileName));
		CachedRequestTask task = new CachedRequestTask(context, url, request);
		task.setMultipartParams(parameters);
		return parseResponse(context, task.executeMultipart().body);
	}

	private Bundle parseResponse(Context context, String response)
			throws DataException {
		Bundle data = new Bundle();
		StateCode rCode = null;
		String g_avatar = null;
		try {
			ApiResponse resp = new ApiResponse(response);
			rCode = new StateCode(resp.getRetCode());
			// The data object is read only when isSystemError() returns true. Otherwise the Bundle
			// holds the code alone.
			if (rCode.isSystemError()) {
				JSONObject res = resp.getData();
				// A missing or JSON-null gavatar leaves g_avatar null, so no gavatar key is put in
				// the Bundle.
				if(res != null && !res.isNull("gavatar")){
					g_avatar = res.optString("gavatar", null);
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
		data.putParcelable(ResponseKeys.retCode, rCode);
		if(g_avatar != null){
			data.putString("gavatar", g_avatar);
		}
		return data;
	}
}
