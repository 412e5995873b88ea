/*
 * Downloads the list of entity avatars with a GET and returns it as a Parcelable ArrayList under
 * eavatars. execute resolves the URL and fetches the body through CachedRequestTask. parseAvatars
 * reads the top-level JSON object and passes its eavatars array to parseAvatarArray, which builds
 * one EntityAvatar per object element.
 */
package com.zendarel.ta.net.image.config;

import android.content.Context;
import android.os.Bundle;

import com.zendarel.ta.R;
import com.zendarel.ta.lib.datadroid.requestmanager.Request;
import com.zendarel.ta.lib.log.Logger;
import com.zendarel.ta.net.executor.CachedRequestTask;
import com.zendarel.ta.net.model.item.image.EntityAvatar;
import com.zendarel.ta.net.urls.UrlConfig;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EntityAvatarsLoader implements com.zendarel.ta.lib.datadroid.service.RequestService.Operation {

	@Override
	public Bundle
			execute(Context context, Request request) throws com.zendarel.ta.lib.datadroid.exception.ConnectionException, com.zendarel.ta.lib.datadroid.exception.DataException {
		String apiUrl = UrlConfig.getInstance().apiUrl(request.getApiName());
		CachedRequestTask task = new CachedRequestTask(context, apiUrl, request);
		task.setMethod(com.zendarel.ta.lib.datadroid.network.HttpConstants.HttpMethod.GET);
		String responseString = task.execute().body;
		return parseAvatars(context, responseString);
	}

	/**
	 * A body that is not a JSON object, or an exception from EntityAvatar.parse, is logged and
	 * becomes a DataException. A missing or non-array eavatars value gives a null list and so a
	 * Bundle without the key. An empty array gives an empty list, which is stored.
	 */
	private Bundle parseAvatars(Context context, String responseString) throws com.zendarel.ta.lib.datadroid.exception.DataException {
		Bundle bundle = new Bundle();
		ArrayList<EntityAvatar> avatars = null;
		try {
			JSONObject payload = new JSONObject(responseString);
			avatars = parseAvatarArray(payload.optJSONArray("eavatars"));
		}
		catch (JSONException e) {
			Logger.warn(e);
			throw new com.zendarel.ta.lib.datadroid.exception.DataException(context.getString(R.string.execption_data_error));
		}
		catch (Exception e) {
			Logger.warn(e);
			throw new com.zendarel.ta.lib.datadroid.exception.DataException(context.getString(R.string.execption_data_error));
		}
		if (avatars != null) {
			bundle.putParcelableArrayList("eavatars", avatars);
		}
		return bundle;
	}

	/**
	 * Returns null for a null array; otherwise it builds a list sized to array.length(). Elements
	 * that are not JSON objects, such as numbers, strings or null, are skipped, so [{..}, 7, {..}]
	 * yields two avatars in source order.
	 */
	private ArrayList<EntityAvatar> parseAvatarArray(JSONArray array) {
		ArrayList<EntityAvatar> avatars = null;
		if (array != null && array != JSONObject.NULL) {
			avatars = new ArrayList<EntityAvatar>(array.length());
			for (int i = 0; i < array.length(); i++) {
				JSONObject item = array.optJSONObject(i);
				if (item != null && item != JSONObject.NULL) {
					avatars.add(EntityAvatar.parse(item));
				}
			}
		}
		return avatars;
	}

}
