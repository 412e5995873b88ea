/*
 * Queries the close status of a single entity. execute posts session_id, eid and, when positive,
 * uid through a CachedRequestTask, then parseResponse reads the return code into a StateCode and
 * pulls close_status from the payload. Every Bundle returned carries both the StateCode and an int
 * close_status, so callers never see the status key missing.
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
import com.zendarel.ta.net.urls.UrlConfig;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 获取足迹关闭状态
 */
public class CloseStatusRequest2 implements com.zendarel.ta.lib.datadroid.service.RequestService.Operation {

    @Override
    public Bundle execute(Context context, Request request) throws com.zendarel.ta.lib.datadroid.exception.ConnectionException, DataException {
        String apiUrl = UrlConfig.getInstance().apiUrl(request.getApiName());
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("session_id", request.getString("session_id"));
        if (request.getLong("uid")>0) {
            params.put("uid", request.getLongAsString("uid"));
        }
        params.put("eid", request.getLongAsString("eid"));

        CachedRequestTask requestTask = new CachedRequestTask(context, apiUrl, request);
        requestTask.setMethod(HttpConstants.HttpMethod.POST);
        requestTask.setParameters(params);

        return parseResponse(context, requestTask.execute().body);
    }

    private Bundle parseResponse(Context context, String responseContent) throws DataException {
        Bundle data = new Bundle();
        // Defaults to 0 so the Bundle gets a value even when the payload is absent or the state
        // check does not pass.
        int closeStatus = 0;
        StateCode stateCode;
        try {
            ApiResponse apiResponse = new ApiResponse(responseContent);
            stateCode = new StateCode(apiResponse.getRetCode());
            // close_status is read only when isSystemError() is true; otherwise the default 0 is
            // returned.
            if (stateCode.isSystemError()) {
                JSONObject itemsJsonObject = apiResponse.getData();
                if (itemsJsonObject != null) {
                    // optInt also falls back to 0 when the field is missing or not numeric, so a 0
                    // cannot be told apart from an absent value.
                    closeStatus = itemsJsonObject.optInt("close_status", 0);
                }
            }
        } catch (JSONException e) {
            Logger.warn(e);
            // Any parse failure is logged and becomes the same DataException.
            throw new DataException(context.getString(R.string.execption_data_error));
        } catch (Exception e) {
            Logger.warn(e);
            throw new DataException(context.getString(R.string.execption_data_error));
        }
        data.putParcelable(ResponseKeys.retCode, stateCode);
        // Written unconditionally, so readers of this Bundle can rely on the key being present.
        data.putInt("close_status", closeStatus);
        return data;
    }
}
