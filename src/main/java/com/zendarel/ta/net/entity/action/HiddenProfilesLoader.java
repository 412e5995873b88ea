/*
 * Requests a list of HiddenProfile items for an area given by a bound width and height around an
 * optional Location. execute copies session, bounds and location fields into POST parameters.
 * CachedRequestTask sends them, and parseResponse reads the reply. The StateCode is stored under
 * ResponseKeys.retCode, and the parsed list goes under hiddenProfilesKey when one was built.
 * parseHiddenProfiles converts each object of the "items" array. Parsing failures are logged and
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
import com.zendarel.ta.net.model.item.entity.hidden.HiddenProfile;
import com.zendarel.ta.net.model.item.lbs.Location;
import com.zendarel.ta.net.urls.UrlConfig;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 按位置与范围获取隐藏内容列表
 *
 */
public class HiddenProfilesLoader implements com.zendarel.ta.lib.datadroid.service.RequestService.Operation {
    /**
     * These names serve both as keys read from the Request and as POST parameter names, so
     * renaming one changes both the caller contract and the wire field.
     */
    public static String boundWidthKey = "bound_width";
    public static String boundHeightKey = "bound_height";

    /**
     * Bundle key for the returned list; it is absent when no list was parsed.
     */
    public static String hiddenProfilesKey = "hidden_profiles";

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

        // Both bounds are always sent in the text form returned by getDoubleAsString, with no
        // range check here.
        params.put(boundWidthKey, request.getDoubleAsString(boundWidthKey));
        params.put(boundHeightKey, request.getDoubleAsString(boundHeightKey));

        // Location is optional; when it is null, no location fields are sent at all.
        Location location = (Location) request.getParcelable("location");
        if (location != null) {
            // Coordinates are sent only as a group and only when coordinateType is positive. For
            // example, with coordinateType 0, longitude and latitude are dropped even if set.
            if (location.coordinateType > 0) {
                params.put("coordinate_type", String.valueOf(location.coordinateType));
                params.put("longitude", String.valueOf(location.longitude));
                params.put("latitude", String.valueOf(location.latitude));
            }

            // Each address part is sent independently whenever it is non-null, whether or not
            // coordinates were included.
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

        CachedRequestTask executor = new CachedRequestTask(context, url, request);
        executor.setMethod(com.zendarel.ta.lib.datadroid.network.HttpConstants.HttpMethod.POST);
        executor.setParameters(params);

        // A connection failure from execute() propagates to the caller without being wrapped.
        return parseResponse(context, executor.execute().body);
    }

    // 解析数据
    private Bundle parseResponse(Context context, String jsonData)
            throws com.zendarel.ta.lib.datadroid.exception.DataException {
        Bundle data = new Bundle();

        ArrayList<HiddenProfile> items = null;

        try {
            ApiResponse response = new ApiResponse(jsonData);
            StateCode retCode = new StateCode(response.getRetCode());

            // Items are parsed only when isSystemError() returns true; for other codes only the
            // state code is returned.
            if (retCode.isSystemError()) {
                JSONObject responseData = response.getData();
                if (responseData != null) {
                    int count = responseData.optInt("total_num", 0);
                    // The array is read only for a positive total_num; a missing count defaults to
                    // 0 and skips it.
                    if (count > 0) {
                        items = parseHiddenProfiles(responseData.optJSONArray("items"));
                    }
                }
            }

            data.putParcelable(ResponseKeys.retCode, retCode);
        } catch (JSONException je) {
            Logger.warn(je);
            throw new com.zendarel.ta.lib.datadroid.exception.DataException(
                    context.getString(R.string.execption_data_error));
        } catch (Exception e) {
            // Any runtime error from HiddenProfile.parse or the response wrapper is logged and
            // becomes the same DataException.
            Logger.warn(e);
            throw new com.zendarel.ta.lib.datadroid.exception.DataException(
                    context.getString(R.string.execption_data_error));
        }

        // A null list leaves the key out, so callers must check for its presence.
        if (items != null) {
            data.putParcelableArrayList(hiddenProfilesKey, items);
        }

        return data;
    }

    private ArrayList<HiddenProfile> parseHiddenProfiles(JSONArray jsonArray) {
        ArrayList<HiddenProfile> data = null;

        // If "items" is missing or not an array, the method returns null instead of an empty list.
        if (jsonArray != null && jsonArray != JSONObject.NULL) {
            data = new ArrayList<HiddenProfile>(jsonArray.length());

            JSONObject jsonItem;
            for (int i = 0; i < jsonArray.length(); i++) {
                jsonItem = jsonArray.optJSONObject(i);
                // Entries that are not JSON objects are skipped, so the list may hold fewer
                // elements than the array.
                if (jsonItem != null && jsonItem != JSONObject.NULL) {
                    HiddenProfile item = HiddenProfile.parse(jsonItem);
                    data.add(item);
                }
            }
        }

        return data;
    }
}
