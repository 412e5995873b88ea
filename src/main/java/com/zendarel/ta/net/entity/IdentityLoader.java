/*
 * Asks the server for an integer identity value tied to one eid and returns it in a Bundle.
 * execute sends session_id, eid and, when positive, uid by POST through a CachedRequestTask. It
 * then hands the response body to parseResponse. parseResponse always stores the StateCode under
 * ResponseKeys.retCode and adds "identity" only when it read a non-negative value.
 */
package com.zendarel.ta.net.entity;

import android.content.Context;
import android.os.Bundle;

import com.zendarel.ta.R;
import com.zendarel.ta.lib.datadroid.network.HttpConstants;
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

public class IdentityLoader implements Operation {

    @Override
    public Bundle execute(Context context, Request request) throws ResponseException, DataException {

        String url = UrlConfig.getInstance().apiUrl(request.getApiName());

        HashMap<String, String> params = new HashMap<String, String>();

        // 加上登录权限
        params.put("session_id", request.getString("session_id"));
        if (request.getLong("uid") > 0) {
            params.put("uid", request.getLongAsString("uid"));
        }
        params.put("eid", request.getLongAsString("eid"));


        CachedRequestTask task = new CachedRequestTask(context, url, request);
        task.setMethod(HttpConstants.HttpMethod.POST);
        task.setParameters(params);
        return parseResponse(context, task.execute().body);
    }

    private Bundle parseResponse(Context context, String body) throws DataException {
        Bundle bundle = new Bundle();
        StateCode retCode;
        // -1 means no value. It stays so when the state check fails, data is absent, or the
        // identity field is missing or not numeric.
        int identity = -1;

        // Any exception while parsing, not only JSONException, becomes a DataException carrying
        // the same localized message.
        try {
            ApiResponse response = new ApiResponse(body);
            retCode = new StateCode(response.getRetCode());

            if (retCode.isSystemError()) {
                JSONObject data = response.getData();

                if (data != null) {
                    identity = data.optInt("identity", -1);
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

        // An identity of 0 is kept, but a negative one is dropped, so callers cannot tell a
        // negative value from an absent one. Use containsKey rather than relying on getInt's
        // default.
        if (identity >= 0) {
            bundle.putInt("identity", identity);
        }

        return bundle;
    }
}
