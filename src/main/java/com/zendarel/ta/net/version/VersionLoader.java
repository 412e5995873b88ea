package com.zendarel.ta.net.version;

import android.content.Context;
import android.os.Bundle;

import com.zendarel.ta.R;
import com.zendarel.ta.lib.datadroid.exception.c;
import com.zendarel.ta.lib.datadroid.c.b;
import com.zendarel.ta.lib.datadroid.d.d;
import com.zendarel.ta.lib.log.Logger;
import com.zendarel.ta.net.urls.UrlConfig;
import com.zendarel.ta.net.model.item.version.VersionProfile;
import com.zendarel.ta.net.executor.CachedRequestTask;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fetches version info with a plain GET. The returned Bundle holds "version_profile" only when
 * parsing produced a profile, so callers must handle a missing key.
 */
public class VersionLoader implements d.a_2 {

	/**
	 * 取版本信息
	 */
	@Override
	public Bundle a(Context context, com.zendarel.ta.lib.datadroid.requestmanager.a_2 request)
			throws com.zendarel.ta.lib.datadroid.a.a_2, c {

		String url = UrlConfig.getInstance().apiUrl(request.e());
		CachedRequestTask task = new CachedRequestTask(context, url, request);
		task.setMethod(b.b_2.GET);

		String version = task.execute().body;
		Bundle result = parseVersion(context, version);

		return result;
	}

	/**
	 * 解析版本信息
	 */
	private Bundle parseVersion(Context context, String version) throws c {

		Bundle result = new Bundle();

		VersionProfile versionProfile = null;
		try {
			// Any failure, JSON or otherwise, is logged and rethrown as c with the data-error
			// message, so callers see one exception type.
			JSONObject root = new JSONObject(version);
			versionProfile = VersionProfile.parse(root.optJSONObject("android"));
		} catch (JSONException e) {
			Logger.warn(e);
			throw new c(context.getString(R.string.execption_data_error));
		} catch (Exception e) {
			Logger.warn(e);
			throw new c(context.getString(R.string.execption_data_error));
		}

		if (versionProfile != null) {
			result.putParcelable("version_profile", versionProfile);
		}

		return result;
	}
}
