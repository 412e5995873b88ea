/*
 * Posts location data for one hidden item of an event and returns the server's return code.
 * execute adds session and id fields, then copies whichever parts of the Location parcelable are
 * set. It sends everything as a POST through CachedRequestTask and parses the body with
 * parseLocationResponse, which reads only the return code.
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

public class HiddenLocationRequest implements RequestService.Operation {
    @Override
    public Bundle execute(Context context, Request request) throws ConnectionException, DataException {
        // The URL is derived from the API name the Request carries.
        String url = UrlConfig.getInstance().apiUrl(request.getApiName());
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("session_id", request.getString("session_id"));
        // uid and rsid are sent only when positive, while eid and hid are always sent.
        if (request.getLong("uid") > 0L) {
            params.put("uid", request.getLongAsString("uid"));
        }
        params.put("eid", request.getLongAsString("eid"));
        params.put("hid", request.getLongAsString("hid"));
        if (request.getLong("rsid") > 0L) {
            params.put("rsid", request.getLongAsString("rsid"));
        }

        // A null location sends only the session and id fields; a present one contributes
        // coordinates and address parts independently.
        Location location = (Location) request.getParcelable("location");
        if (location != null) {
            // Coordinates are sent as a group only when coordinateType is above 0. For example,
            // coordinateType 0 with city set sends city but no longitude or latitude.
            if (location.coordinateType > 0) {
                params.put("coordinate_type", String.valueOf(location.coordinateType));
                params.put("longitude", String.valueOf(location.longitude));
                params.put("latitude", String.valueOf(location.latitude));
            }
            // Each text field is sent only when non-null, so a partly filled Location sends just
            // the filled parts.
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

        // The method is set to POST before the parameter map is attached.
        CachedRequestTask requestTask = new CachedRequestTask(context, url, request);
        requestTask.setMethod(HttpConstants.HttpMethod.POST);
        requestTask.setParameters(params);

        return parseLocationResponse(context, requestTask.execute().body);
    }

    /**
     * Only the return code is read from the reply. Parse errors of any kind are logged and
     * rethrown as one DataException with the localized data-error message.
     */
    private Bundle parseLocationResponse(Context context, final String data) throws DataException {
        StateCode retCode = null;

        Bundle bundle = new Bundle();
        try {
            ApiResponse response = new ApiResponse(data);
            retCode = new StateCode(response.getRetCode());
        } catch (JSONException e) {
            Logger.warn(e);
            throw new DataException(context.getString(R.string.execption_data_error));
        } catch (Exception e) {
            Logger.warn(e);
            throw new DataException(context.getString(R.string.execption_data_error));
        }

        // The return code is the sole entry in the Bundle.
        bundle.putParcelable(ResponseKeys.retCode, retCode);
        return bundle;
    }
}
