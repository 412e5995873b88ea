/*
 * Fetches device adaption settings with a GET and returns them as a Parcelable DeviceAdaptions in
 * a Bundle. execute resolves the URL from the request's API name and runs a CachedRequestTask
 * without parameters. parseAdaptions builds a JSONObject from the whole body and hands it to
 * DeviceAdaptions.parse.
 */
package com.zendarel.ta.net.image.config;

import android.content.Context;
import android.os.Bundle;

import com.zendarel.ta.R;
import com.zendarel.ta.lib.datadroid.requestmanager.Request;
import com.zendarel.ta.lib.log.Logger;
import com.zendarel.ta.net.executor.CachedRequestTask;
import com.zendarel.ta.net.model.item.image.DeviceAdaptions;
import com.zendarel.ta.net.urls.UrlConfig;

import org.json.JSONException;
import org.json.JSONObject;

public class DeviceAdaptionsLoader implements com.zendarel.ta.lib.datadroid.service.RequestService.Operation {

	@Override
	public Bundle
			execute(Context context, Request request) throws com.zendarel.ta.lib.datadroid.exception.ConnectionException, com.zendarel.ta.lib.datadroid.exception.DataException {
		String apiUrl = UrlConfig.getInstance().apiUrl(request.getApiName());
		CachedRequestTask task = new CachedRequestTask(context, apiUrl, request);
		// No parameter map is set, so anything the GET needs must come from the URL or from the
		// Request given to the task.
		task.setMethod(com.zendarel.ta.lib.datadroid.network.HttpConstants.HttpMethod.GET);
		String responseString = task.execute().body;
		return parseAdaptions(context, responseString);
	}

	/**
	 * A body that is not a JSON object, or any exception from DeviceAdaptions.parse, is logged and
	 * rethrown as DataException with the localized data-error text. If parse returns null, the key
	 * device_adaptions is absent and callers get an empty Bundle rather than an error.
	 */
	private Bundle parseAdaptions(Context context, String responseString) throws com.zendarel.ta.lib.datadroid.exception.DataException {
		Bundle bundle = new Bundle();
		DeviceAdaptions adaptions = null;
		try {
			JSONObject item = new JSONObject(responseString);
			adaptions = DeviceAdaptions.parse(item);
		}
		catch (JSONException e) {
			Logger.warn(e);
			throw new com.zendarel.ta.lib.datadroid.exception.DataException(context.getString(R.string.execption_data_error));
		}
		catch (Exception e) {
			Logger.warn(e);
			throw new com.zendarel.ta.lib.datadroid.exception.DataException(context.getString(R.string.execption_data_error));
		}
		if (adaptions != null) {
			bundle.putParcelable("device_adaptions", adaptions);
		}
		return bundle;
	}

}
