/*
 * Posts an entity's location for the session's user and returns a Bundle with the parsed state
 * code. execute copies only the location fields that are set into the form, sends it through a
 * CachedRequestTask with POST, and passes the response body to parseResponse.
 */
package com.zendarel.ta.net.entity;

import android.content.Context;
import android.os.Bundle;

import com.zendarel.ta.R;
import com.zendarel.ta.lib.datadroid.network.HttpConstants.HttpMethod;
import com.zendarel.ta.lib.datadroid.exception.DataException;
import com.zendarel.ta.lib.datadroid.exception.ResponseException;
import com.zendarel.ta.lib.datadroid.service.RequestService.Operation;
import com.zendarel.ta.lib.datadroid.requestmanager.Request;
import com.zendarel.ta.lib.log.Logger;
import com.zendarel.ta.net.executor.CachedRequestTask;
import com.zendarel.ta.net.keys.ResponseKeys;
import com.zendarel.ta.net.model.ApiResponse;
import com.zendarel.ta.net.model.StateCode;
import com.zendarel.ta.net.model.item.lbs.Location;
import com.zendarel.ta.net.urls.UrlConfig;

import java.util.HashMap;

import org.json.JSONException;

public class EntityLocationHandler implements Operation {

    @Override
    public Bundle execute(Context context, Request request) throws ResponseException, DataException {
        String url = UrlConfig.getInstance().apiUrl(request.getApiName());
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("session_id", request.getString("session_id"));
        // uid is sent only when positive; 0 or a negative value leaves the key out.
        if (request.getLong("uid") > 0) {
            params.put("uid", request.getLongAsString("uid"));
        }
        params.put("eid", request.getLongAsString("eid"));
        // The location is optional; without one, only session_id, uid and eid are posted.
        Location location = (Location) request.getParcelable("location");
        if (location != null) {
            // Coordinates are sent as a group, and only with a positive coordinateType. A type of
            // 0 omits coordinate_type, longitude and latitude together even if the numbers are
            // set, while a type of 1 sends all three as String.valueOf text.
            if (location.coordinateType > 0) {
                params.put("coordinate_type", String.valueOf(location.coordinateType));
                params.put("longitude", String.valueOf(location.longitude));
                params.put("latitude", String.valueOf(location.latitude));
            }
            // Each address part is added only when non-null, so an empty string is still sent but
            // a null one is not.
            if (location.province != null) {
                params.put("province", location.province);
            }
            if (location.city != null) {
                params.put("city", location.city);
            }
            if (location.region!= null) {
                params.put("region", location.region);
            }
            if (location.address != null) {
                params.put("address", location.address);
            }
        }

        CachedRequestTask requestTask = new CachedRequestTask(context, url, request);
        requestTask.setMethod(HttpMethod.POST);
        requestTask.setParameters(params);

        return parseResponse(context, requestTask.execute().body);
    }

    /**
     * Extracts only the return code; any failure while parsing becomes a DataException.
     */
    private Bundle parseResponse(Context context, String responseString) throws DataException {
        Bundle bundle = new Bundle();
        StateCode retCode = null;

        try {
            ApiResponse response = new ApiResponse(responseString);
            retCode = new StateCode(response.getRetCode());

        } catch (JSONException e) {
            Logger.warn(e);
            throw new DataException(context.getString(R.string.execption_data_error));
        } catch (Exception e) {
            Logger.warn(e);
            throw new DataException(context.getString(R.string.execption_data_error));
        }

        // retCode is non-null whenever this line runs, because every parse failure has already
        // thrown.
        bundle.putParcelable(ResponseKeys.retCode, retCode);

        return bundle;
    }
}
