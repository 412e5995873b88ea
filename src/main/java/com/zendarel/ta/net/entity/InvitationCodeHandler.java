/*
 * Requests an invitation code for an entity and returns a Bundle with the state code plus, when
 * the reply carries them, the code and its valid time. execute posts session_id, an optional uid
 * and eid through a CachedRequestTask. parseResponse reads the return code, then the data object,
 * and adds to the bundle only the fields it found.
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
import com.zendarel.ta.net.urls.UrlConfig;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class InvitationCodeHandler implements Operation {

    @Override
    public Bundle execute(Context context, Request request) throws ResponseException, DataException {
        String url = UrlConfig.getInstance().apiUrl(request.getApiName());
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("session_id", request.getString("session_id"));
        // uid is sent only when positive.
        if (request.getLong("uid") > 0) {
            params.put("uid", request.getLongAsString("uid"));
        }

        params.put("eid", request.getLongAsString("eid"));

        CachedRequestTask requestTask = new CachedRequestTask(context, url, request);
        requestTask.setMethod(HttpMethod.POST);
        requestTask.setParameters(params);

        return parseResponse(context, requestTask.execute().body);
    }

    private Bundle parseResponse(Context context, String responseString) throws DataException {
        Bundle bundle = new Bundle();
        StateCode retCode = null;
        String invitationCode = null;
        // -1 means no valid_time was read; that value is never written to the bundle.
        int validTime = -1;

        try {
            ApiResponse response = new ApiResponse(responseString);
            retCode = new StateCode(response.getRetCode());
            // The data object is read only when isSystemError() reports true; otherwise only the
            // state code is returned.
            if (retCode.isSystemError()) {
                JSONObject data = response.getData();
                if (data != null) {
                    // isNull is true for both a missing key and a JSON null, so in either case
                    // invitationCode stays null and the key is left out of the bundle.
                    if (!data.isNull("invitation_code")) {
                        invitationCode = data.optString("invitation_code", null);
                    }
                    // optInt falls back to -1 when the key is missing or not numeric, which then
                    // keeps valid_time out of the bundle.
                    validTime = data.optInt("valid_time", -1);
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
        // The invitation code is stored only when one was read.
        if (invitationCode != null) {
            bundle.putString("invitation_code", invitationCode);
        }
        // 0 counts as a real value and is stored. Only the -1 fallback, or a negative value from
        // the server, is dropped.
        if (validTime >= 0) {
            bundle.putInt("valid_time", validTime);
        }

        return bundle;
    }
}
