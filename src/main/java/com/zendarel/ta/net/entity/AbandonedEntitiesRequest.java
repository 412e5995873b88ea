/*
 * Fetches a page of abandoned entities for a session and turns the reply into a Bundle for the
 * request service. execute builds POST form parameters from the Request, runs them through a
 * CachedRequestTask, and hands the response body to parseResponse. parseResponse always stores the
 * StateCode, and adds the parsed list only when the payload reports a positive total_num.
 * parseSimpleProfiles converts each JSON object in the items array into an EntitySimpleProfile,
 * and any parsing failure surfaces as a DataException carrying a localized message.
 */
package com.zendarel.ta.net.entity;

import android.content.Context;
import android.os.Bundle;

import com.zendarel.ta.R;
import com.zendarel.ta.lib.datadroid.exception.DataException;
import com.zendarel.ta.lib.datadroid.network.HttpConstants;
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

/**
 * 获取废弃足迹信息
 */
public class AbandonedEntitiesRequest implements com.zendarel.ta.lib.datadroid.service.RequestService.Operation {

    @Override
    public Bundle execute(Context context, Request request) throws com.zendarel.ta.lib.datadroid.exception.ConnectionException, DataException {
        String apiUrl = UrlConfig.getInstance().apiUrl(request.getApiName());
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("session_id", request.getString("session_id"));
        // uid is sent only when positive, so a zero or negative value leaves the field out
        // entirely.
        if (request.getLong("uid")>0) {
            params.put("uid", request.getLongAsString("uid"));
        }
        // A negative offset is clamped to "0"; for example -1 is sent as "0" while 20 is sent as
        // "20".
        params.put("offset", request.getInt("offset") >= 0 ? request.getIntAsString("offset") : "0");
        // len is optional: any value from 0 up is sent, while a negative one leaves the field out.
        if (request.getInt("len") >=0) {
            params.put("len", request.getIntAsString("len"));
        }
        CachedRequestTask requestTask = new CachedRequestTask(context, apiUrl, request);
        requestTask.setMethod(HttpConstants.HttpMethod.POST);
        requestTask.setParameters(params);

        return parseResponse(context, requestTask.execute().body);
    }

    private Bundle parseResponse(Context context, String responseContent) throws DataException {
        Bundle data = new Bundle();
        ArrayList<EntitySimpleProfile> abandonedEntities = null;
        // Left unassigned here; both catch blocks throw, so it is definitely set by the time it is
        // stored below.
        StateCode stateCode;
        try {
            ApiResponse apiResponse = new ApiResponse(responseContent);
            stateCode = new StateCode(apiResponse.getRetCode());
            // The payload is read only when isSystemError() returns true; in every other case the
            // Bundle carries just the state code.
            if (stateCode.isSystemError()) {
                JSONObject itemsJsonObject = apiResponse.getData();
                if (itemsJsonObject != null) {
                    int totalNum = itemsJsonObject.optInt("total_num", 0);
                    // A missing or zero total_num skips parsing even if items is present, so the
                    // list key is then absent rather than holding an empty list.
                    if (totalNum > 0) {
                        abandonedEntities = parseSimpleProfiles(itemsJsonObject.optJSONArray("items"));
                    }
                }
            }
        } catch (JSONException e) {
            Logger.warn(e);
            // JSON errors and any other exception map to the same DataException, so callers cannot
            // tell them apart; the original is only logged.
            throw new DataException(context.getString(R.string.execption_data_error));
        } catch (Exception e) {
            Logger.warn(e);
            throw new DataException(context.getString(R.string.execption_data_error));
        }
        data.putParcelable(ResponseKeys.retCode, stateCode);
        if (abandonedEntities!=null) {
            // Callers must read the list back with this exact key string.
            data.putParcelableArrayList("adbandoned_entities", abandonedEntities);
        }
        return data;
    }

    /**
     * 解析废弃足迹信息
     */
    private ArrayList<EntitySimpleProfile> parseSimpleProfiles(JSONArray itemsArray) {
        // optJSONArray yields null when items is missing or not an array; returning null keeps the
        // list key out of the Bundle.
        if (itemsArray == null || itemsArray == JSONObject.NULL) {
            return null;
        }

        // Capacity is the array length, but skipped entries make the list shorter; three items
        // with one non-object give two profiles.
        ArrayList<EntitySimpleProfile> simpleProfiles = new ArrayList<EntitySimpleProfile>(itemsArray.length());

        JSONObject jsonObject = null;
        for (int i=0; i<itemsArray.length(); i++) {
            jsonObject =  itemsArray.optJSONObject(i);
            if (jsonObject == null || jsonObject == JSONObject.NULL) continue;

            simpleProfiles.add(EntitySimpleProfile.parse(jsonObject));
        }

        return simpleProfiles;
    }
}
