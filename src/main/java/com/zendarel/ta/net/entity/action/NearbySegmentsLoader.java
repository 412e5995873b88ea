/*
 * Requests a page of NearbySegmentProfile items around an optional Location and returns them in a
 * Bundle. execute copies the session, an optional uid, location fields, a clamped offset and an
 * optional len into POST parameters sent by CachedRequestTask. parseResponse stores the StateCode
 * under ResponseKeys.retCode and adds the list under the literal key "nearby_segments" when one
 * was built. parseNearbySegments converts each object in "items". Parsing failures are logged and
 * rethrown as DataException.
 */
package com.zendarel.ta.net.entity.action;

import android.content.Context;
import android.os.Bundle;

import com.zendarel.ta.R;
import com.zendarel.ta.lib.log.Logger;
import com.zendarel.ta.net.executor.CachedRequestTask;
import com.zendarel.ta.net.keys.ResponseKeys;
import com.zendarel.ta.net.model.ApiResponse;
import com.zendarel.ta.net.model.StateCode;
import com.zendarel.ta.net.model.item.entity.segment.NearbySegmentProfile;
import com.zendarel.ta.net.model.item.lbs.Location;
import com.zendarel.ta.net.urls.UrlConfig;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 附近事件列表
 *
 */
public class NearbySegmentsLoader implements com.zendarel.ta.lib.datadroid.service.RequestService.Operation {

    @Override
    public Bundle execute(Context context, com.zendarel.ta.lib.datadroid.requestmanager.Request request)
            throws com.zendarel.ta.lib.datadroid.exception.ConnectionException, com.zendarel.ta.lib.datadroid.exception.DataException {
        // 连接地址
        String url = UrlConfig.getInstance().apiUrl(request.getApiName());

        HashMap<String, String> params = new HashMap<String, String>();

        params.put("session_id", request.getString("session_id"));

        // uid is sent only when positive.
        if (request.getLong("uid") > 0) {
            params.put("uid", request.getLongAsString("uid"));
        }

        // Location is optional; when it is null, no position or address fields go into the
        // request.
        Location location = (Location) request
                .getParcelable("location");
        if (location != null) {
            // Longitude and latitude travel only together with a positive coordinateType. With
            // coordinateType 0, none of the three are sent.
            if (location.coordinateType > 0) {
                params.put("coordinate_type",
                        String.valueOf(location.coordinateType));
                params.put("longitude",
                        String.valueOf(location.longitude));
                params.put("latitude",
                        String.valueOf(location.latitude));
            }

            // Each address part is added on its own when non-null, independent of the coordinate
            // check above.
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

        // A negative offset is sent as "0", for example -1 becomes "0" and 30 stays "30".
        params.put("offset",
                request.getInt("offset") >= 0 ? request
                        .getIntAsString("offset") : "0");

        // A negative len omits the field, while 0 is still sent.
        if (request.getInt("len") >= 0) {
            params.put("len", request.getIntAsString("len"));
        }

        CachedRequestTask executor = new CachedRequestTask(context, url, request);
        executor.setMethod(com.zendarel.ta.lib.datadroid.network.HttpConstants.HttpMethod.POST);
        executor.setParameters(params);

        // Connection errors from execute() are not caught here and reach the caller directly.
        return parseResponse(context, executor.execute().body);
    }

    // 解析数据
    private Bundle parseResponse(Context context, String jsonData)
            throws com.zendarel.ta.lib.datadroid.exception.DataException {
        Bundle data = new Bundle();

        ArrayList<NearbySegmentProfile> items = null;

        try {
            ApiResponse response = new ApiResponse(jsonData);
            StateCode retCode = new StateCode(response.getRetCode());

            // Segments are parsed only when isSystemError() returns true; any other code returns
            // just the state code.
            if (retCode.isSystemError()) {
                JSONObject responseData = response.getData();
                if (responseData != null) {
                    int count = responseData.optInt("total_num", 0);
                    // A missing or zero total_num skips the array even if it contains entries.
                    if (count > 0) {
                        items = parseNearbySegments(responseData.optJSONArray("items"));
                    }
                }
            }

            data.putParcelable(ResponseKeys.retCode, retCode);
        } catch (JSONException je) {
            Logger.warn(je);
            throw new com.zendarel.ta.lib.datadroid.exception.DataException(
                    context.getString(R.string.execption_data_error));
        } catch (Exception e) {
            // Runtime errors, for example from NearbySegmentProfile.parse, are logged and become
            // the same DataException.
            Logger.warn(e);
            throw new com.zendarel.ta.lib.datadroid.exception.DataException(
                    context.getString(R.string.execption_data_error));
        }

        if (items != null) {
            // This key has no public constant, so callers must use the identical literal
            // "nearby_segments"; it is absent when no list was built.
            data.putParcelableArrayList("nearby_segments", items);
        }

        return data;
    }

    private ArrayList<NearbySegmentProfile> parseNearbySegments(JSONArray jsonArray) {
        ArrayList<NearbySegmentProfile> data = null;

        // A missing or non-array "items" returns null instead of an empty list.
        if (jsonArray != null && jsonArray != JSONObject.NULL) {
            data = new ArrayList<NearbySegmentProfile>(jsonArray.length());

            JSONObject jsonItem;
            for (int i = 0; i < jsonArray.length(); i++) {
                jsonItem = jsonArray.optJSONObject(i);
                // Non-object entries are skipped, so the list can hold fewer elements than the
                // array.
                if (jsonItem != null && jsonItem != JSONObject.NULL) {
                    NearbySegmentProfile item = NearbySegmentProfile
                            .parse(jsonItem);
                    data.add(item);
                }
            }
        }

        return data;
    }
}
