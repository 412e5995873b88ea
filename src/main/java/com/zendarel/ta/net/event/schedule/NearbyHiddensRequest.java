/*
 * Posts a location-based search for nearby hidden items and returns the matches as a list of
 * HiddenProfile objects. execute builds form fields for session, optional uid, radius, count and
 * the set parts of a Location. It sends them as a POST through CachedRequestTask and hands the
 * body to parseNearbyResponse. That parser reads the return code and, when total_num is positive,
 * delegates the items array to parseHiddenProfiles.
 */
package com.zendarel.ta.net.event.schedule;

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
import com.zendarel.ta.net.model.item.entity.hidden.HiddenProfile;
import com.zendarel.ta.net.model.item.lbs.Location;
import com.zendarel.ta.net.urls.UrlConfig;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NearbyHiddensRequest implements RequestService.Operation {
    @Override
    public Bundle execute(Context context, Request request) throws ConnectionException, DataException {
        // The URL is resolved from the Request's API name.
        String url = UrlConfig.getInstance().apiUrl(request.getApiName());
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("session_id", request.getString("session_id"));
        // uid needs a value above 0, while radius and count below accept 0, so radius 0 is sent as
        // "0" and only a negative radius is omitted.
        if (request.getLong("uid") > 0L) {
            params.put("uid", request.getLongAsString("uid"));
        }
        if (request.getInt("radius") >= 0) {
            params.put("radius", request.getIntAsString("radius"));
        }

        // Without a location no coordinate or address fields are sent.
        Location location = (Location) request.getParcelable("location");
        if (location != null) {
            // Coordinates are sent only as a group with a coordinateType above 0; each address
            // field is sent when non-null.
            if (location.coordinateType > 0) {
                params.put("coordinate_type", String.valueOf(location.coordinateType));
                params.put("longitude", String.valueOf(location.longitude));
                params.put("latitude", String.valueOf(location.latitude));
            }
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

        // count follows the radius rule: 0 or more is sent, a negative value leaves it out.
        if (request.getInt("count") >= 0) {
            params.put("count", request.getIntAsString("count"));
        }

        CachedRequestTask requestTask = new CachedRequestTask(context, url, request);
        requestTask.setMethod(HttpConstants.HttpMethod.POST);
        requestTask.setParameters(params);

        return parseNearbyResponse(context, requestTask.execute().body);
    }

    /**
     * Reads the data object only when isSystemError() returns true. Items are parsed only when
     * total_num is above 0, so a reply with total_num 0 yields no list even if items is present.
     * Any exception is logged and rethrown as a DataException.
     */
    private Bundle parseNearbyResponse(Context context, final String data) throws DataException {
        StateCode retCode = null;
        ArrayList<HiddenProfile> hiddenProfiles = null;

        Bundle bundle = new Bundle();
        try {
            ApiResponse response = new ApiResponse(data);
            retCode = new StateCode(response.getRetCode());
            if (retCode.isSystemError()) {
                JSONObject content = response.getData();
                if (content != null) {
                    int totalNum = content.optInt("total_num", 0);
                    if (totalNum > 0) {
                        // A missing items key gives a null array, which parseHiddenProfiles turns
                        // into a null list.
                        hiddenProfiles = parseHiddenProfiles(content.optJSONArray("items"));
                    }
                }
            }
        } catch (JSONException e) {
            Logger.warn(e);
            throw new DataException(context.getString(R.string.execption_data_error));
        } catch (Exception e) {
            Logger.warn(e);
            throw new DataException(context.getString(R.string.execption_data_error));
        }

        bundle.putParcelable(ResponseKeys.retCode, retCode);
        // The nearby_hiddens list is added only when parsing produced one, so callers must treat a
        // missing key as no results.
        if (hiddenProfiles != null) {
            bundle.putParcelableArrayList("nearby_hiddens", hiddenProfiles);
        }
        return bundle;
    }

    /**
     * Returns null for a null array, otherwise a list sized to the array. Elements that are not
     * JSON objects are skipped, so items [object, null, object] yields a list of 2 profiles. Each
     * object is converted by HiddenProfile.parse in array order.
     */
    private ArrayList<HiddenProfile> parseHiddenProfiles(final JSONArray array) {
        ArrayList<HiddenProfile> hiddenProfiles = null;

        if (array != null && array != JSONObject.NULL) {
            hiddenProfiles = new ArrayList<HiddenProfile>(array.length());
            for(int i = 0; i < array.length(); i++) {
                final JSONObject object = array.optJSONObject(i);
                if (object != null && object != JSONObject.NULL) {
                    HiddenProfile celeb = HiddenProfile.parse(object);
                    hiddenProfiles.add(celeb);
                }
            }
        }

        return hiddenProfiles;
    }
}
