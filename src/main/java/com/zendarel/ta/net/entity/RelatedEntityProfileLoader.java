/*
 * Loads a page of EntityRelatedEntityProfile items for the entity given by eid by POST through
 * CachedRequestTask and returns them, with the reply's StateCode, in a Bundle. execute assembles
 * the parameters; parseResponse reads the envelope and total_num, and parseRelatedEntities
 * converts the items array. An absent related_entity_profiles key means no list was built, and
 * every parse failure is rethrown as a DataException.
 */
package com.zendarel.ta.net.entity;

import android.content.Context;
import android.os.Bundle;

import com.zendarel.ta.R;
import com.zendarel.ta.lib.datadroid.exception.ConnectionException;
import com.zendarel.ta.lib.datadroid.exception.DataException;
import com.zendarel.ta.lib.datadroid.network.HttpConstants;
import com.zendarel.ta.lib.datadroid.requestmanager.Request;
import com.zendarel.ta.lib.datadroid.service.RequestService;
import com.zendarel.ta.lib.log.Logger;
import com.zendarel.ta.net.executor.CachedRequestTask;
import com.zendarel.ta.net.keys.ResponseKeys;
import com.zendarel.ta.net.model.ApiResponse;
import com.zendarel.ta.net.model.StateCode;
import com.zendarel.ta.net.model.item.entity.EntityRelatedEntityProfile;
import com.zendarel.ta.net.urls.UrlConfig;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RelatedEntityProfileLoader implements RequestService.Operation {

	@Override
	public Bundle execute(Context context, Request request) throws ConnectionException, DataException {
		final String url = UrlConfig.getInstance().apiUrl(request.getApiName());
		final HashMap<String, String> params = new HashMap<String, String>();
		
		params.put("session_id", request.getString("session_id"));
		// uid is included only for values above zero.
		if (request.getLong("uid") > 0) {
			params.put("uid", request.getLongAsString("uid"));
		}
		// eid is always included, even when it is 0 or negative.
		params.put("eid", request.getLongAsString("eid"));
		
		// A negative offset becomes "0". A negative len drops the len parameter altogether.
		params.put("offset", request.getInt("offset") >= 0 ? request.getIntAsString("offset") : "0");
		if (request.getInt("len") >= 0) {
			params.put("len", request.getIntAsString("len"));
		}
		
		CachedRequestTask task = new CachedRequestTask(context, url, request);
		task.setMethod(HttpConstants.HttpMethod.POST);
		task.setParameters(params);
		
		return parseResponse(context, task.execute().body);
	}
	
	private Bundle parseResponse(Context context, String response) throws DataException {
		Bundle bundle = new Bundle();
		
		StateCode retCode = null;
		ArrayList<EntityRelatedEntityProfile> entityProfiles = null;
		try {
			ApiResponse resp = new ApiResponse(response);
			retCode = new StateCode(resp.getRetCode());
			
			// The data object is examined only when isSystemError() is true.
			if (retCode.isSystemError()) {
				JSONObject data = resp.getData();
				if (data != null) {
					// A missing or non-numeric total_num reads as 0, so items is ignored unless
					// the count is positive; total_num 2 with two object items yields a list of
					// two.
					int totalNum = data.optInt("total_num", 0);
					if (totalNum > 0) {
						entityProfiles = parseRelatedEntities(data.optJSONArray("items"));
					}
				}
			}
		} catch (JSONException e) {
			Logger.warn(e);
			// The cause is only logged; callers receive the same DataException for every kind of
			// failure.
			DataException dataException = new DataException(context.getString(R.string.execption_data_error));
			throw dataException;
		} catch (Exception e) {
			Logger.warn(e);
			DataException dataException = new DataException(context.getString(R.string.execption_data_error));
			throw dataException;
		}
		
		bundle.putParcelable(ResponseKeys.retCode, retCode);
		// The list is put only when it was parsed, so its key is missing on a failed code check, a
		// zero count or a missing items array.
		if (entityProfiles != null) {
			bundle.putParcelableArrayList("related_entity_profiles", entityProfiles);
		}
		
		return bundle;
	}
	
	/**
	 * Returns null for a missing array, otherwise a list with one EntityRelatedEntityProfile per
	 * element that is a JSON object; other elements are left out, so the list may be shorter than
	 * the array.
	 */
	private ArrayList<EntityRelatedEntityProfile> parseRelatedEntities(JSONArray jsonEntities) {
		ArrayList<EntityRelatedEntityProfile> entities = null;
		if (jsonEntities != null && jsonEntities != JSONObject.NULL) {
			entities = new ArrayList<EntityRelatedEntityProfile>(jsonEntities.length());
			for (int i = 0; i < jsonEntities.length(); i++) {
				JSONObject jsonEntity = jsonEntities.optJSONObject(i);
				if (jsonEntity != null && jsonEntity != JSONObject.NULL) {
					entities.add(EntityRelatedEntityProfile.parse(jsonEntity));
				}
			}
		}
		
		return entities;
	}

}
