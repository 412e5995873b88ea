/*
 * Fetches the full profile of one entity. execute posts session_id, eid and, when positive, uid
 * through a CachedRequestTask and hands the body to parseResponse. parseResponse always stores the
 * StateCode. When isSystemError() is true and the payload exists, it parses the payload with
 * EntityProfile.parse and stores the result under "entity_profile". Parsing errors, including any
 * thrown inside EntityProfile.parse, surface as a DataException.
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
import com.zendarel.ta.net.model.item.entity.EntityProfile;
import com.zendarel.ta.net.urls.UrlConfig;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 获取足迹详情
 */
public class EntityProfileRequest implements com.zendarel.ta.lib.datadroid.service.RequestService.Operation {

    @Override
    public Bundle execute(Context context, Request request) throws com.zendarel.ta.lib.datadroid.exception.ConnectionException, DataException {
        String apiUrl = UrlConfig.getInstance().apiUrl(request.getApiName());
        HashMap<String, String> params = new HashMap<String, String>();

        params.put("session_id", request.getString("session_id"));
        if (request.getLong("uid")>0) {
            params.put("uid", request.getLongAsString("uid"));
        }
        // eid is sent as-is; only uid is guarded by a positivity check.
        params.put("eid", request.getLongAsString("eid"));
        CachedRequestTask requestTask = new CachedRequestTask(context, apiUrl, request);
        requestTask.setMethod(HttpConstants.HttpMethod.POST);
        requestTask.setParameters(params);

        return parseResponse(context, requestTask.execute().body);
    }

    private Bundle parseResponse(Context context, String responseContent) throws DataException {
        Bundle data = new Bundle();

        // Stays null unless parsing runs, which leaves the "entity_profile" key out of the Bundle.
        EntityProfile entityProfile = null;
        StateCode stateCode;
        try {
            ApiResponse apiResponse = new ApiResponse(responseContent);
            stateCode = new StateCode(apiResponse.getRetCode());
            if (stateCode.isSystemError()) {
                JSONObject entityProfileJsonObject = apiResponse.getData();
                if (entityProfileJsonObject != null) {
                    // The whole data object is the profile, with no items array or total_num to
                    // check first.
                    entityProfile = EntityProfile.parse(entityProfileJsonObject);
                }
            }
        } catch (JSONException e) {
            // Logged and converted to a localized DataException, the same as in the generic
            // handler below.
            Logger.warn(e);
            throw new DataException(context.getString(R.string.execption_data_error));
        } catch (Exception e) {
            Logger.warn(e);
            throw new DataException(context.getString(R.string.execption_data_error));
        }
        data.putParcelable(ResponseKeys.retCode, stateCode);
        // Callers must check whether the key is present rather than expect a stored null.
        if (entityProfile != null) {
            data.putParcelable("entity_profile", entityProfile);
        }
        return data;
    }
}
