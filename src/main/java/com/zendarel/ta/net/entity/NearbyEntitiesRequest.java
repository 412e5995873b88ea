/*
 * Fetches a page of entities near a location and returns them in a Bundle. execute assembles POST
 * parameters from the Request, adding paging, an optional etype filter and whichever Location
 * fields are set, then runs a CachedRequestTask and passes the body to parseResponse.
 * parseResponse always stores the StateCode and adds the profile list under "entities_nearby" only
 * when the payload reports a positive total_num with an items array. parseSimpleProfiles turns
 * each JSON object entry into an EntitySimpleProfile. Any parsing failure becomes a DataException
 * with a localized message.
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
import com.zendarel.ta.net.model.item.lbs.Location;
import com.zendarel.ta.net.urls.UrlConfig;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 获取附近的足迹
 */
public class NearbyEntitiesRequest implements com.zendarel.ta.lib.datadroid.service.RequestService.Operation {

    @Override
    public Bundle execute(Context context, Request request) throws com.zendarel.ta.lib.datadroid.exception.ConnectionException, DataException {
        String apiUrl = UrlConfig.getInstance().apiUrl(request.getApiName());
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("session_id", request.getString("session_id"));
        if (request.getLong("uid")>0) {
            params.put("uid", request.getLongAsString("uid"));
        }
        // Negative offsets are sent as "0".
        params.put("offset", request.getInt("offset") >= 0 ? request.getIntAsString("offset") : "0");
        // A len below 0 leaves the field out, while 0 is still sent.
        if (request.getInt("len") >=0) {
            params.put("len", request.getIntAsString("len"));
        }
        // etype is sent only when positive, so 0 puts no type filter in the request.
        if (request.getInt("etype") > 0) {
            params.put("etype", request.getIntAsString("etype"));
        }
        // Without a location the request carries no position fields at all.
        Location location = (Location) request.getParcelable("location");
       if (location != null) {
           // Coordinates go out as a group only with a positive coordinateType; with type 0,
           // longitude and latitude are dropped even if set.
           if (location.coordinateType>0) {
               params.put("coordinate_type", String.valueOf(location.coordinateType));
               params.put("longitude", String.valueOf(location.longitude));
               params.put("latitude", String.valueOf(location.latitude));
           }
           // Each text field is sent on its own whenever it is non-null, so an empty string is
           // still sent.
           if (location.province != null) {
               params.put("province", location.province);
           }
           if (location.city != null) {
               params.put("city", location.city);
           }
           if (location.region != null) {
               params.put("region", location.region);
           }
           if (location.address != null) {
               params.put("address", location.address);
           }
       }
        CachedRequestTask requestTask = new CachedRequestTask(context, apiUrl, request);
        requestTask.setMethod(HttpConstants.HttpMethod.POST);
        requestTask.setParameters(params);

        return parseResponse(context, requestTask.execute().body);
    }

    private Bundle parseResponse(Context context, String responseContent) throws DataException {
        Bundle data = new Bundle();
        ArrayList<EntitySimpleProfile> simpleProfiles = null;
        StateCode stateCode;
        try {
            ApiResponse apiResponse = new ApiResponse(responseContent);
            stateCode = new StateCode(apiResponse.getRetCode());
            // Profiles are parsed only when isSystemError() is true; otherwise only the state code
            // is returned.
            if (stateCode.isSystemError()) {
                JSONObject itemsJsonObject = apiResponse.getData();
                if (itemsJsonObject != null) {
                    int totalNum = itemsJsonObject.optInt("total_num", 0);
                    // A zero or missing total_num leaves "entities_nearby" out rather than storing
                    // an empty list.
                    if (totalNum > 0) {
                        simpleProfiles = parseSimpleProfiles(itemsJsonObject.optJSONArray("items"));
                    }
                }
            }
        } catch (JSONException e) {
            Logger.warn(e);
            // JSON and other errors are logged and mapped to the same DataException.
            throw new DataException(context.getString(R.string.execption_data_error));
        } catch (Exception e) {
            Logger.warn(e);
            throw new DataException(context.getString(R.string.execption_data_error));
        }
        data.putParcelable(ResponseKeys.retCode, stateCode);
        if (simpleProfiles!=null) {
            data.putParcelableArrayList("entities_nearby", simpleProfiles);
        }
        return data;
    }

    /**
     * 解析足迹简要信息
     */
    private ArrayList<EntitySimpleProfile> parseSimpleProfiles(JSONArray itemsArray) {
        // Null when items is missing or not an array; the caller then omits the key.
        if (itemsArray == null || itemsArray == JSONObject.NULL) {
            return null;
        }

        ArrayList<EntitySimpleProfile> simpleProfiles = new ArrayList<EntitySimpleProfile>(itemsArray.length());

        JSONObject jsonObject = null;
        for (int i=0; i<itemsArray.length(); i++) {
            jsonObject =  itemsArray.optJSONObject(i);
            // Non-object entries are dropped, so the result may hold fewer profiles than the array
            // length used for capacity.
            if (jsonObject == null || jsonObject == JSONObject.NULL) continue;

          simpleProfiles.add(EntitySimpleProfile.parse(jsonObject));
        }

        return simpleProfiles;
    }

}
