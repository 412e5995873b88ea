/*
 * Sends the list of owner uids for an entity and reports only the return code. execute formats the
 * long array from the Request as a comma-separated string and posts it with session_id, eid and,
 * when positive, uid through a CachedRequestTask. parseResponse wraps the reply's return code in a
 * StateCode, and parsing failures surface as a DataException.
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

import java.util.Arrays;
import java.util.HashMap;

import org.json.JSONException;

/**
 * 提交足迹的主人UID列表
 */
public class OwnerUidsRequest implements com.zendarel.ta.lib.datadroid.service.RequestService.Operation {

    @Override
    public Bundle execute(Context context, Request request) throws com.zendarel.ta.lib.datadroid.exception.ConnectionException, DataException {
        String apiUrl = UrlConfig.getInstance().apiUrl(request.getApiName());
        HashMap<String, String> params = new HashMap<String, String>();

        params.put("session_id", request.getString("session_id"));
        if (request.getLong("uid")>0) {
            params.put("uid", request.getLongAsString("uid"));
        }
        // eid is sent unconditionally; only uid is skipped when not positive.
        params.put("eid", request.getLongAsString("eid"));
        // Arrays.toString gives a bracketed form with comma-plus-space separators, so {3, 7}
        // becomes "[3, 7]" and is trimmed to "3, 7", while an empty array gives "[]" and so an
        // empty value.
        String uids = Arrays.toString(request.getLongArray("owner_uids"));
        // 去掉 Arrays.toString 结果两端的方括号
        params.put("owner_uids", uids.substring(1,uids.length()-1));

        CachedRequestTask requestTask = new CachedRequestTask(context, apiUrl, request);
        requestTask.setMethod(HttpConstants.HttpMethod.POST);
        requestTask.setParameters(params);

        return parseResponse(context, requestTask.execute().body);
    }

    private Bundle parseResponse(Context context, String responseContent) throws DataException {
        Bundle data = new Bundle();

        // Assigned in try; both catch blocks throw, so it is set when stored.
        StateCode stateCode;
        try {
            ApiResponse apiResponse = new ApiResponse(responseContent);
            stateCode = new StateCode(apiResponse.getRetCode());
        } catch (JSONException e) {
            // Any error is logged and then rethrown as a localized DataException.
            Logger.warn(e);
            throw new DataException(context.getString(R.string.execption_data_error));
        } catch (Exception e) {
            Logger.warn(e);
            throw new DataException(context.getString(R.string.execption_data_error));
        }
        data.putParcelable(ResponseKeys.retCode, stateCode);

        return data;
    }
}
