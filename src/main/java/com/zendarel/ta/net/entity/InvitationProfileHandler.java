/*
 * Looks up the profile tied to an invitation code and returns a Bundle with the state code and,
 * when present, the parsed profile. execute posts session_id, an optional uid and the code through
 * a CachedRequestTask. parseResponse reads the return code first and the data object second.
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
import com.zendarel.ta.net.model.item.user.UserRelatedEntityProfile;
import com.zendarel.ta.net.urls.UrlConfig;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class InvitationProfileHandler implements Operation {

    @Override
    public Bundle execute(Context context, Request request) throws ResponseException, DataException {
        String url = UrlConfig.getInstance().apiUrl(request.getApiName());
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("session_id", request.getString("session_id"));
        // uid is omitted for 0 or negative values.
        if (request.getLong("uid") > 0) {
            params.put("uid", request.getLongAsString("uid"));
        }

        // The invitation code is passed exactly as the Request holds it.
        params.put("invitation_code", request.getString("invitation_code"));

        CachedRequestTask requestTask = new CachedRequestTask(context, url, request);
        requestTask.setMethod(HttpMethod.POST);
        requestTask.setParameters(params);

        return parseResponse(context, requestTask.execute().body);
    }

    private Bundle parseResponse(Context context, String responseString) throws DataException {
        Bundle bundle = new Bundle();
        StateCode retCode = null;
        UserRelatedEntityProfile relatedEntityProfile = null;

        try {
            ApiResponse response = new ApiResponse(responseString);
            retCode = new StateCode(response.getRetCode());
            // The profile is parsed only when isSystemError() reports true and the data object is
            // non-null.
            if (retCode.isSystemError()) {
                JSONObject data = response.getData();
                if (data != null) {
                    relatedEntityProfile = UserRelatedEntityProfile.parse(data);
                }
            }

        } catch (JSONException e) {
            Logger.warn(e);
            throw new DataException(context.getString(R.string.execption_data_error));
        } catch (Exception e) {
            // Failures inside UserRelatedEntityProfile.parse also land here and become the same
            // DataException.
            Logger.warn(e);
            throw new DataException(context.getString(R.string.execption_data_error));
        }

        bundle.putParcelable(ResponseKeys.retCode, retCode);
        // Callers must check for related_entity_profile, which is absent when no profile was
        // parsed.
        if (relatedEntityProfile != null) {
            bundle.putParcelable("related_entity_profile", relatedEntityProfile);
        }

        return bundle;
    }
}
