/*
 * Fetches version information with a GET request and turns the JSON reply into a Bundle. execute
 * builds the endpoint from the request's API name, runs it through CachedRequestTask and passes
 * the body to parseVersion. parseVersion reads the "android" object into a VersionProfile and
 * stores it under "version_profile". Any parsing failure surfaces as a DataException with a
 * localized message.
 */
package com.zendarel.ta.net.version;

import android.content.Context;
import android.os.Bundle;

import com.zendarel.ta.R;
import com.zendarel.ta.lib.datadroid.exception.DataException;
import com.zendarel.ta.lib.datadroid.network.HttpConstants;
import com.zendarel.ta.lib.datadroid.service.RequestService;
import com.zendarel.ta.lib.log.Logger;
import com.zendarel.ta.net.urls.UrlConfig;
import com.zendarel.ta.net.model.item.version.VersionProfile;
import com.zendarel.ta.net.executor.CachedRequestTask;

import org.json.JSONException;
import org.json.JSONObject;

public class VersionLoader implements RequestService.Operation {

	/**
	 * 取版本信息
	 */
	@Override
	public Bundle execute(Context context, com.zendarel.ta.lib.datadroid.requestmanager.Request request)
			throws com.zendarel.ta.lib.datadroid.exception.ConnectionException, DataException {

		// Only the API name shapes the URL; this GET sends no extra parameters.
		String url = UrlConfig.getInstance().apiUrl(request.getApiName());
		CachedRequestTask task = new CachedRequestTask(context, url, request);
		task.setMethod(HttpConstants.HttpMethod.GET);

		String version = task.execute().body;
		return parseVersion(context, version);
	}

	/**
	 * 解析版本信息
	 */
	private Bundle parseVersion(Context context, String version) throws DataException {

		Bundle result = new Bundle();

		VersionProfile versionProfile = null;
		try {
			JSONObject root = new JSONObject(version);
			// optJSONObject yields null when the "android" key is missing, and that null goes
			// straight into VersionProfile.parse.
			versionProfile = VersionProfile.parse(root.optJSONObject("android"));
		} catch (JSONException e) {
			Logger.warn(e);
			throw new DataException(context.getString(R.string.execption_data_error));
		} catch (Exception e) {
			Logger.warn(e);
			throw new DataException(context.getString(R.string.execption_data_error));
		}

		// Without a profile the Bundle comes back empty, so callers must check for the
		// "version_profile" key.
		if (versionProfile != null) {
			result.putParcelable("version_profile", versionProfile);
		}

		return result;
	}
}
