/*
 * Loads user background themes with a GET and returns them under the Bundle key themes as a
 * Parcelable list of UserBackgroundTheme. execute resolves the URL from the request's API name and
 * fetches the body through CachedRequestTask. parseThemes reads the themes array of the top-level
 * JSON object, and parseThemeArray turns each object element into a UserBackgroundTheme.
 */
package com.zendarel.ta.net.image.config;

import android.content.Context;
import android.os.Bundle;

import com.zendarel.ta.R;
import com.zendarel.ta.lib.datadroid.requestmanager.Request;
import com.zendarel.ta.lib.log.Logger;
import com.zendarel.ta.net.executor.CachedRequestTask;
import com.zendarel.ta.net.model.item.image.UserBackgroundTheme;
import com.zendarel.ta.net.urls.UrlConfig;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UserBackgroundThemesLoader implements com.zendarel.ta.lib.datadroid.service.RequestService.Operation {

	@Override
	public Bundle
			execute(Context context, Request request) throws com.zendarel.ta.lib.datadroid.exception.ConnectionException, com.zendarel.ta.lib.datadroid.exception.DataException {
		String apiUrl = UrlConfig.getInstance().apiUrl(request.getApiName());
		CachedRequestTask task = new CachedRequestTask(context, apiUrl, request);
		task.setMethod(com.zendarel.ta.lib.datadroid.network.HttpConstants.HttpMethod.GET);
		String responseString = task.execute().body;
		return parseThemes(context, responseString);
	}

	/**
	 * A body that isn't a JSON object, or an exception from UserBackgroundTheme.parse, is logged
	 * and rethrown as DataException with the localized data-error message. The themes key is
	 * written only for a non-null list, so a missing array yields an empty Bundle, while an empty
	 * array yields an empty list.
	 */
	private Bundle parseThemes(Context context, String responseString) throws com.zendarel.ta.lib.datadroid.exception.DataException {
		Bundle bundle = new Bundle();
		ArrayList<UserBackgroundTheme> themes = null;
		try {
			JSONObject payload = new JSONObject(responseString);
			themes = parseThemeArray(payload.optJSONArray("themes"));
		}
		catch (JSONException e) {
			Logger.warn(e);
			throw new com.zendarel.ta.lib.datadroid.exception.DataException(context.getString(R.string.execption_data_error));
		}
		catch (Exception e) {
			Logger.warn(e);
			throw new com.zendarel.ta.lib.datadroid.exception.DataException(context.getString(R.string.execption_data_error));
		}
		if (themes != null) {
			bundle.putParcelableArrayList("themes", themes);
		}
		return bundle;
	}

	/**
	 * Null input gives null. Elements that optJSONObject cannot read as objects are dropped, so
	 * the returned list may be shorter than the array but keeps source order; for example, [{..},
	 * "x"] gives one theme.
	 */
	private ArrayList<UserBackgroundTheme> parseThemeArray(JSONArray array) {
		ArrayList<UserBackgroundTheme> themes = null;
		if (array != null && array != JSONObject.NULL) {
			themes = new ArrayList<UserBackgroundTheme>(array.length());
			for (int i = 0; i < array.length(); i++) {
				JSONObject item = array.optJSONObject(i);
				if (item != null && item != JSONObject.NULL) {
					themes.add(UserBackgroundTheme.parse(item));
				}
			}
		}
		return themes;
	}

}
