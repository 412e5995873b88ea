/*
 * Fetches a page of entity summaries tied to a given eid. execute posts the session, optional uid
 * and eid values, and offset/len paging through a CachedRequestTask. parseResponse turns the reply
 * into a Bundle with the StateCode and, when a list was built, EntitySimpleProfile items under
 * "seg_relatable_entities". parseEntities converts the items array, and every parse failure
 * becomes DataException.
 */
package com.zendarel.ta.net.entity;

import android.content.Context;
import android.os.Bundle;

import com.zendarel.ta.R;
import com.zendarel.ta.lib.datadroid.network.HttpConstants;
import com.zendarel.ta.lib.datadroid.exception.ConnectionException;
import com.zendarel.ta.lib.datadroid.exception.DataException;
import com.zendarel.ta.lib.datadroid.requestmanager.Request;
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

public class SegRelatableEntityListRequest implements com.zendarel.ta.lib.datadroid.service.RequestService.Operation {
	
	@Override
	public Bundle execute(final Context context, final Request request) throws ConnectionException, DataException {
		final String myUrl = UrlConfig.getInstance().apiUrl(request.getApiName());
		final HashMap<String, String> myPostParams = new HashMap<String, String>();
		myPostParams.put("session_id", request.getString("session_id"));
		// The uid is added only when positive.
		if (request.getLong("uid") > 0) {
			myPostParams.put("uid", request.getLongAsString("uid"));
		}
		// eid follows the same rule: zero or a negative value leaves it out, so the request then
		// carries no eid at all.
		if (request.getLong("eid") > 0) {
			myPostParams.put("eid", request.getLongAsString("eid"));
		}
		// Negative offsets become "0": -2 sends "0", and 30 sends "30".
		myPostParams.put("offset", request.getInt("offset") >= 0 ? request.getIntAsString("offset") : "0");
		// A negative len is omitted, while 0 is still sent.
		if (request.getInt("len") >= 0) {
			myPostParams.put("len", request.getIntAsString("len"));
		}
		
		final CachedRequestTask myRequestTask = new CachedRequestTask(context, myUrl, request);
		myRequestTask.setMethod(HttpConstants.HttpMethod.POST);
		myRequestTask.setParameters(myPostParams);
		return parseResponse(context, myRequestTask.execute().body);
	}
	
	
	private Bundle parseResponse(final Context context, final String response) throws DataException {
		final Bundle returnBundle = new Bundle();
		StateCode retCode = null;
		ArrayList<EntitySimpleProfile> entities = null;
		try {
			final ApiResponse apiResponse = new ApiResponse(response);
			retCode = new StateCode(apiResponse.getRetCode());
			// The data object is read only when this check passes; otherwise only the StateCode is
			// returned.
			if (retCode.isSystemError()) {
				final JSONObject dataObj = apiResponse.getData();
				if (dataObj != null) {
					final int totalNum = dataObj.optInt("total_num", 0);
					// A total_num of 0, or a missing one, skips the items array even if entries
					// are present.
					if (totalNum > 0) {
						entities = parseEntities(dataObj.optJSONArray("items"));
					}
				}
			}
		} catch (final JSONException e) {
			Logger.warn(e);
			throw new DataException(context.getString(R.string.execption_data_error));
		} catch (final Exception e) {
			// Any other exception, such as a failure inside EntitySimpleProfile.parse, is logged
			// and surfaces as the same DataException.
			Logger.warn(e);
			throw new DataException(context.getString(R.string.execption_data_error));
		}
		returnBundle.putParcelable(ResponseKeys.retCode, retCode);
		if (entities != null) {
			// The list goes under "seg_relatable_entities", not "entities", and is absent when
			// none was built, so readers must check for the key.
			returnBundle.putParcelableArrayList("seg_relatable_entities", entities);
		}
		
		return returnBundle;
	}
	
	
	/**
	 * Returns null for a missing or non-array items value; otherwise it returns the object
	 * elements in order.
	 */
	private ArrayList<EntitySimpleProfile> parseEntities(final JSONArray jsonArray) {
		ArrayList<EntitySimpleProfile> entities = null;
		if (jsonArray != null && jsonArray != JSONObject.NULL) {
			// The capacity is the array length, but the result can be shorter: [obj, null, obj]
			// yields two profiles.
			entities = new ArrayList<EntitySimpleProfile>(jsonArray.length());
			for (int i = 0; i < jsonArray.length(); i++) {
				final JSONObject obj = jsonArray.optJSONObject(i);
				// Entries that are not JSON objects are skipped rather than failing the page.
				if (obj != null && obj != JSONObject.NULL) {
					final EntitySimpleProfile entity = EntitySimpleProfile.parse(obj);
					entities.add(entity);
				}
			}
		}
		return entities;
	}
	
}
