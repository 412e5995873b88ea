/*
 * Files a report to the server by POST and returns the server's return code. The report carries a
 * report type, a content type, the report text and whichever target ids the request holds. execute
 * fills the form map and runs a CachedRequestTask. parseResponse wraps the reply's code as a
 * StateCode in a Bundle under ResponseKeys.retCode.
 */
package com.zendarel.ta.net.profile;

import android.content.Context;
import android.os.Bundle;

import com.zendarel.ta.R;
import com.zendarel.ta.lib.datadroid.exception.DataException;
import com.zendarel.ta.lib.datadroid.exception.ResponseException;
import com.zendarel.ta.lib.datadroid.network.HttpConstants.HttpMethod;
import com.zendarel.ta.lib.datadroid.requestmanager.Request;
import com.zendarel.ta.lib.datadroid.service.RequestService.Operation;
import com.zendarel.ta.lib.log.Logger;
import com.zendarel.ta.net.keys.ResponseKeys;
import com.zendarel.ta.net.urls.UrlConfig;
import com.zendarel.ta.net.model.ApiResponse;
import com.zendarel.ta.net.model.StateCode;
import com.zendarel.ta.net.executor.CachedRequestTask;

import java.util.HashMap;

import org.json.JSONException;

public class ReportContent implements Operation {

	@Override
	public Bundle execute(Context context, Request request) throws ResponseException,
			DataException {
		String url = UrlConfig.getInstance().apiUrl(request.getApiName());
		HashMap<String, String> parameters = new HashMap<String, String>();
		// session_id。
		parameters.put("session_id", request.getString("session_id"));
		// Like the target ids below, uid is only sent when it is above 0.
		if (request.getLong("uid") > 0)
			parameters.put("uid", request.getLongAsString("uid"));

		// The two type fields are always sent; the request converts them from ints to text.
		parameters.put("report_type",
				request.getIntAsString("report_type"));
		parameters.put("content_type",
				request.getIntAsString("content_type"));
		 // Each of eid, sid, attr_id and spid is sent only when positive, so a report can name any
		 // mix of them. With all four at 0, no target id is sent.
		 if(request.getLong("eid") > 0){
			 parameters.put("eid", request.getLongAsString("eid"));
		 }
		 if(request.getLong("sid") > 0){
			 parameters.put("sid", request.getLongAsString("sid"));
		 }
		 if(request.getLong("attr_id") > 0){
			 parameters.put("attr_id", request.getLongAsString("attr_id"));
		 }
		 if(request.getLong("spid") > 0){
			 parameters.put("spid", request.getLongAsString("spid"));
		 }
		 
		parameters.put("report_content",
				request.getString("report_content"));
		CachedRequestTask task = new CachedRequestTask(context, url, request);
		task.setMethod(HttpMethod.POST);
		task.setParameters(parameters);
		return parseResponse(context, task.execute().body);
	}

	/**
	 * A parse failure, or any other exception while reading the reply, ends in a DataException
	 * with the localized data-error message.
	 */
	private Bundle parseResponse(Context context, String response)
			throws DataException {
		Bundle data = new Bundle();
		StateCode rCode = null;
		try {
			ApiResponse resp = new ApiResponse(response);
			rCode = new StateCode(resp.getRetCode());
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
		return data;
	}
}
