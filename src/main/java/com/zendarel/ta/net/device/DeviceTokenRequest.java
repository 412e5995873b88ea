/*
 * Sends a device token to the server in one POST call and reduces the reply to its return code.
 * execute builds the form parameters from the Request and runs them through a CachedRequestTask.
 * It then hands the response body to parseResponse, whose Bundle holds only a StateCode under
 * ResponseKeys.retCode.
 */
package com.zendarel.ta.net.device;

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

/**
 * 上传设备码请求
 *
 */
public class DeviceTokenRequest implements RequestService.Operation {

    @Override
    public Bundle execute(Context context, Request request)
            throws ConnectionException, DataException {
        // The endpoint comes from the request's api name through the UrlConfig singleton, so this
        // operation posts to whatever api name the caller set on the Request.
        final String URL = UrlConfig.getInstance().apiUrl(request.getApiName());
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("session_id", request.getString("session_id"));
        // uid is added only when request.getLong("uid") is above zero. session_id and device_token are
        // always put.
        if(request.getLong("uid") > 0) {
            params.put("uid", request.getLongAsString("uid"));
        }
        // platform_type is a fixed value sent on every call and is not taken from the request.
        params.put("platform_type", "2");
        params.put("device_token", request.getString("device_token"));

        CachedRequestTask requestTask = new CachedRequestTask(context, URL,
                request);
        // Method and parameters are set before execute(). Errors thrown by execute() are not
        // caught here and reach the caller unchanged.
        requestTask.setMethod(HttpConstants.HttpMethod.POST);
        requestTask.setParameters(params);
        HttpConstants.ApiResult httpResponse = requestTask.execute();
        return parseResponse(context, httpResponse.body);
    }

    /**
     * Returns the parsed StateCode data
     */
    private Bundle parseResponse(Context context, String content)
            throws DataException {
        Bundle bundle = new Bundle();
        StateCode retCode = null;
        try {
            // Only the return code is read from the reply; any data it carries is ignored here.
            ApiResponse o = new ApiResponse(content);
            retCode = new StateCode(o.getRetCode());
        } catch (JSONException e) {
            Logger.warn(e);
            throw new DataException(
                    context.getString(R.string.execption_data_error));
        } catch (Exception e) {
            Logger.warn(e);
            throw new DataException(
                    context.getString(R.string.execption_data_error));
        }
        bundle.putParcelable(ResponseKeys.retCode, retCode);
        return bundle;
    }
}
