/*
 * Fetches, by POST with paging, the entities returned for the entity given by eid, and packs the
 * StateCode and a list of EntitySimpleProfile objects into a Bundle. execute turns the Request
 * fields into parameters and sends them through CachedRequestTask. parseResponse checks the code
 * and total_num before calling parseEntities on items. The list key relatable_entities appears
 * only when a list was built; any parse failure is reported as a DataException.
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
import com.zendarel.ta.net.model.item.entity.EntitySimpleProfile;
import com.zendarel.ta.net.urls.UrlConfig;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RelatableEntityListLoader implements RequestService.Operation {

	@Override
	public Bundle execute(Context context, Request request) throws ConnectionException, DataException {
		final String url = UrlConfig.getInstance().apiUrl(request.getApiName());
		final HashMap<String, String> params = new HashMap<String, String>();
		
		params.put("session_id", request.getString("session_id"));
		// A uid of 0 or below is not sent at all.
		if (request.getLong("uid") > 0) {
			params.put("uid", request.getLongAsString("uid"));
		}
		// eid is sent on every call, with no range check.
		params.put("eid", request.getLongAsString("eid"));
		
		// A negative offset is sent as "0". A negative len omits the len parameter instead of sending
		// it.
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
		ArrayList<EntitySimpleProfile> relatableEntities = null;
		try {
			ApiResponse resp = new ApiResponse(response);
			retCode = new StateCode(resp.getRetCode());
			
			// Items are read only when isSystemError() returns true; any other code leaves the
			// list null.
			if (retCode.isSystemError()) {
				JSONObject data = resp.getData();
				if (data != null) {
					// total_num defaults to 0 when absent or non-numeric, so a reply without it
					// produces no list even if items is filled.
					int totalNum = data.optInt("total_num", 0);
					if (totalNum > 0) {
						relatableEntities = parseEntities(data.optJSONArray("items"));
					}
				}
			}
		} catch (JSONException e) {
			Logger.warn(e);
			// Whatever went wrong, the caller gets this one localized DataException, after the
			// cause is logged.
			DataException dataException = new DataException(context.getString(R.string.execption_data_error));
			throw dataException;
		} catch (Exception e) {
			Logger.warn(e);
			DataException dataException = new DataException(context.getString(R.string.execption_data_error));
			throw dataException;
		}
		
		bundle.putParcelable(ResponseKeys.retCode, retCode);
		// The bundle always has the state code; the entity list is added only when parsing
		// produced one.
		if (relatableEntities != null) {
			bundle.putParcelableArrayList("relatable_entities", relatableEntities);
		}
		
		return bundle;
	}
	
	/**
	 * Null comes back when the array is missing; otherwise each JSON-object element becomes an
	 * EntitySimpleProfile and anything else is skipped, so [{}, null, {}] gives two profiles.
	 */
	private ArrayList<EntitySimpleProfile> parseEntities(JSONArray jsonEntities) {
		ArrayList<EntitySimpleProfile> entities = null;
		if (jsonEntities != null && jsonEntities != JSONObject.NULL) {
			entities = new ArrayList<EntitySimpleProfile>(jsonEntities.length());
			for (int i = 0; i < jsonEntities.length(); i++) {
				JSONObject jsonEntity = jsonEntities.optJSONObject(i);
				if (jsonEntity != null && jsonEntity != JSONObject.NULL) {
					entities.add(EntitySimpleProfile.parse(jsonEntity));
				}
			}
		}
		
		return entities;
	}

}
