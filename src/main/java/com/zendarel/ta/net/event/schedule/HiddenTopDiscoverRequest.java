/*
 * Posts the caller's location and reads back a count of hidden items plus a top-discover link.
 * execute sends the session, an optional uid and whichever Location fields are set as a POST
 * through CachedRequestTask. It passes the body to parseTopDiscoverResponse. The parser always
 * returns the return code and adds hidden_num and top_discover_url only when the reply supplies
 * usable values.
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
import com.zendarel.ta.net.model.item.lbs.Location;
import com.zendarel.ta.net.urls.UrlConfig;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class HiddenTopDiscoverRequest implements RequestService.Operation {
    @Override
    public Bundle execute(Context context, Request request) throws ConnectionException, DataException {
        // The endpoint is looked up by the API name held in the Request.
        String url = UrlConfig.getInstance().apiUrl(request.getApiName());
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("session_id", request.getString("session_id"));
        // No event or item ids are sent here; uid is the only identity field besides the session,
        // and only when above 0.
        if (request.getLong("uid") > 0L) {
            params.put("uid", request.getLongAsString("uid"));
        }

        // A null location sends no position fields at all.
        Location location = (Location) request.getParcelable("location");
        if (location != null) {
            // longitude and latitude are sent only together with a coordinateType above 0; text
            // fields are each sent when non-null.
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

        CachedRequestTask requestTask = new CachedRequestTask(context, url, request);
        requestTask.setMethod(HttpConstants.HttpMethod.POST);
        requestTask.setParameters(params);

        return parseTopDiscoverResponse(context, requestTask.execute().body);
    }

    /**
     * Data is read only when isSystemError() returns true and the reply has a data object. A
     * missing hidden_num defaults to 0. An absent or JSON-null top_discover_url stays null. Any
     * exception becomes a DataException after logging.
     */
    private Bundle parseTopDiscoverResponse(Context context, final String data) throws DataException {
        StateCode retCode = null;
        int hiddenNum    = 0;
        String discoverUrl = null;

        Bundle bundle = new Bundle();
        try {
            ApiResponse response = new ApiResponse(data);
            retCode = new StateCode(response.getRetCode());
            if (retCode.isSystemError()) {
                JSONObject content = response.getData();
                if (content != null) {
                    hiddenNum = content.optInt("hidden_num", 0);
                    if (!content.isNull("top_discover_url")) {
                        discoverUrl = content.optString("top_discover_url", null);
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
        // hidden_num is stored only when positive, so a reply of 0 and a missing field look the
        // same to the caller: no hidden_num key.
        if (hiddenNum > 0) {
            bundle.putInt("hidden_num", hiddenNum);
        }
        // The link is added only when the parser found a non-null value.
        if (discoverUrl != null) {
            bundle.putString("top_discover_url", discoverUrl);
        }
        return bundle;
    }
}
