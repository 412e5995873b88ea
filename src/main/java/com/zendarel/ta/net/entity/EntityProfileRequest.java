package com.zendarel.ta.net.entity;

import android.content.Context;
import android.os.Bundle;

import com.zendarel.ta.R;
import com.zendarel.ta.lib.datadroid.exception.c;
import com.zendarel.ta.lib.datadroid.c.b;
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
public class EntityProfileRequest implements com.zendarel.ta.lib.datadroid.d.d.a_2 {

    /**
     * Sends the session, an optional uid and the eid, and returns the state code plus the full
     * entity profile when one was parsed.
     */
    @Override
    public Bundle a(Context context, Request request) throws com.zendarel.ta.lib.datadroid.a.a_2, c {
        String apiUrl = UrlConfig.getInstance().apiUrl(request.e());
        HashMap<String, String> params = new HashMap<String, String>();

        params.put("session_id", request.m("session_id"));
        // The uid is sent only when it is positive.
        if (request.h("uid")>0) {
            params.put("uid", request.i("uid"));
        }
        params.put("eid", request.i("eid"));
        CachedRequestTask requestTask = new CachedRequestTask(context, apiUrl, request);
        requestTask.setMethod(b.b_2.POST);
        requestTask.normalizeHeaders(params);

        return parseResponse(context, requestTask.execute().b);
    }

    private Bundle parseResponse(Context context, String responseContent) throws c {
        Bundle data = new Bundle();

        EntityProfile entityProfile = null;
        StateCode stateCode;
        try {
            ApiResponse apiResponse = new ApiResponse(responseContent);
            stateCode = new StateCode(apiResponse.getState());
            // The profile is parsed only when isSystemError() returns true and the response has a
            // data object.
            if (stateCode.isSystemError()) {
                JSONObject entityProfileJsonObject = apiResponse.getData();
                if (entityProfileJsonObject != null) {
                    // The whole data object is handed to EntityProfile.parse; anything it throws
                    // reaches the catch blocks and becomes c.
                    entityProfile = EntityProfile.parse(entityProfileJsonObject);
                }
            }
        } catch (JSONException e) {
            Logger.warn(e);
            throw new c(context.getString(R.string.execption_data_error));
        } catch (Exception e) {
            Logger.warn(e);
            throw new c(context.getString(R.string.execption_data_error));
        }
        data.putParcelable(ResponseKeys.K_STATE_CODE, stateCode);
        // entity_profile is missing whenever no profile was parsed, so callers must check for
        // null.
        if (entityProfile != null) {
            data.putParcelable("entity_profile", entityProfile);
        }
        return data;
    }
}
