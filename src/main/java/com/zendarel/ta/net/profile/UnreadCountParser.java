package com.zendarel.ta.net.profile;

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
import com.zendarel.ta.net.urls.UrlConfig;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Loads how many new friend requests wait for the user (request 11014).
 */
public class UnreadCountParser implements RequestService.Operation {

    /**
     * Posts session, uid and the device; the number comes back as the int "count".
     */
    @Override
    public Bundle execute(Context context, Request request) throws ConnectionException, DataException {
        String url = UrlConfig.getInstance().apiUrl(request.getApiName());

        HashMap<String, String> params = new HashMap<String, String>();
        params.put("session_id", request.getString("session_id"));
        // uid is sent only when positive.
        if (request.getLong("uid") > 0) {
            params.put("uid", request.getLongAsString("uid"));
        }
        params.put("device_os", request.getString("device_os"));
        params.put("device_id", request.getString("device_id"));

        CachedRequestTask task = new CachedRequestTask(context, url, request);
        task.setMethod(HttpConstants.HttpMethod.POST);
        task.setParameters(params);
        return parseResponse(context, task.execute().body);
    }

    /**
     * The bundle always carries the state code; "count" is added only when the state check passes
     * and data holds a count.
     */
    private Bundle parseResponse(Context context, String jsonData) throws DataException {
        Bundle result = new Bundle();
        StateCode retCode = null;
        int count = -1;
        try {
            ApiResponse response = new ApiResponse(jsonData);
            retCode = new StateCode(response.getRetCode());
            if (retCode.isSystemError()) {
                JSONObject data = response.getData();
                if (data != null) {
                    count = data.optInt("count", -1);
                }
            }
        }
        catch (JSONException e) {
            Logger.warn(e);
            throw new DataException(context.getString(R.string.execption_data_error));
        }
        catch (Exception e) {
            Logger.warn(e);
            throw new DataException(context.getString(R.string.execption_data_error));
        }
        result.putParcelable(ResponseKeys.retCode, retCode);
        if (count >= 0) {
            result.putInt("count", count);
        }
        return result;
    }

}
