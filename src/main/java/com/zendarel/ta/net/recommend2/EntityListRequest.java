/*
 * Fetches one page of entities, optionally filtered by type and place, and returns the return code
 * with the parsed list. execute maps the Request's fields and an optional Location parcelable to
 * POST parameters and runs them through a CachedRequestTask. parseResponse reads the StateCode and
 * calls parseEntities on the items array only when isSystemError() is true and total_num is above
 * zero. The Bundle always carries the StateCode, and the list is added under recommend_entities
 * only when one was built.
 */
package com.zendarel.ta.net.recommend2;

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
import com.zendarel.ta.net.model.item.lbs.Location;
import com.zendarel.ta.net.urls.UrlConfig;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 获取实体列表请求
 *
 */
public class EntityListRequest implements RequestService.Operation {

    @Override
    public Bundle execute(Context context, Request request)
            throws ConnectionException, DataException {
        final String URL = UrlConfig.getInstance().apiUrl(request.getApiName());
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("session_id", request.getString("session_id"));
        if(request.getLong("uid") > 0) {
            params.put("uid", request.getLongAsString("uid"));
        }
        // etype is sent only when request.getInt("etype") is positive and is left out otherwise.
        if(request.getInt("etype") > 0) {
            params.put("etype", request.getIntAsString("etype"));
        }
        // location is optional. When it is absent, no place parameters are sent at all.
        Location loc = (Location) request.getParcelable("location");
        if (loc != null) {
            // The three coordinate fields are sent together and only when coordinateType is above
            // zero, so coordinateType 0 with a valid latitude still sends no coordinates. Each
            // text field below is sent on its own whenever it is non-null.
            if (loc.coordinateType > 0) {
                params.put("coordinate_type", String.valueOf(loc.coordinateType));
                params.put("longitude", String.valueOf(loc.longitude));
                params.put("latitude", String.valueOf(loc.latitude));
            }
            if (loc.province != null) {
                params.put("province", loc.province);
            }
            if (loc.city != null) {
                params.put("city", loc.city);
            }
            if (loc.region != null) {
                params.put("region", loc.region);
            }
            if (loc.address != null) {
                params.put("address", loc.address);
            }
        }
        // A negative offset falls back to "0": -1 sends offset=0 and 20 sends offset=20. len is
        // left out when negative, but 0 is still sent.
        params.put("offset", request.getInt("offset") >= 0 ? request.getIntAsString("offset") : "0");
        if(request.getInt("len") >= 0) {
            params.put("len", request.getIntAsString("len"));
        }

        CachedRequestTask requestTask = new CachedRequestTask(context, URL,
                request);
        requestTask.setMethod(HttpConstants.HttpMethod.POST);
        requestTask.setParameters(params);
        HttpConstants.ApiResult httpResponse = requestTask.execute();
        return parseResponse(context, httpResponse.body);
    }

    /**
     * Returns the parsed StateCode data and the parsed entities
     */
    private Bundle parseResponse(Context context, String content)
            throws DataException {
        Bundle bundle = new Bundle();
        StateCode retCode = null;
        ArrayList<EntitySimpleProfile> entities = null;
        try {
            ApiResponse o = new ApiResponse(content);
            retCode = new StateCode(o.getRetCode());
            if (retCode.isSystemError()) {
                JSONObject map = o.getData();
                // optInt returns 0 when total_num is missing or not a number, so such a reply
                // leaves entities null and writes no list key.
                if (map != null && map.optInt("total_num", 0) > 0) {
                    entities = parseEntities(map.optJSONArray("items"));
                }
            }
        } catch (JSONException e) {
            Logger.warn(e);
            throw new DataException(
                    context.getString(R.string.execption_data_error));
        } catch (Exception e) {
            Logger.warn(e);
            throw new DataException(
                    context.getString(R.string.execption_data_error));
        }

        bundle.putParcelable(ResponseKeys.retCode, retCode);
        // A missing recommend_entities key means no list was built. That happens when
        // isSystemError() is false, when total_num is zero, or when items is absent.
        if(entities != null) {
            bundle.putParcelableArrayList("recommend_entities", entities);
        }
        return bundle;
    }

    /**
     * Returns null for a missing items array. Otherwise it returns a list sized to the array that
     * skips non-object elements: [{...}, 5, {...}] yields two profiles in their original order.
     */
    private ArrayList<EntitySimpleProfile> parseEntities(JSONArray array) {
        if(array == null || array == JSONObject.NULL) {
            return null;
        }
        ArrayList<EntitySimpleProfile> list = new ArrayList<EntitySimpleProfile>(array.length());
        for(int i = 0;i < array.length();i++) {
            JSONObject entityJSON = array.optJSONObject(i);
            if (entityJSON == null || entityJSON == JSONObject.NULL) {
                continue;
            }
            EntitySimpleProfile entity = EntitySimpleProfile.parse(entityJSON);
            list.add(entity);
        }
        return list;
    }
}
