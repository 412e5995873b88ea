/*
 * Posts session_id, an optional uid, password and three Weixin fields (weixin_uid, weixin_open_id,
 * weixin_access_token) to the endpoint for the request's API name, and returns the reply's
 * StateCode in a Bundle. execute collects the fields and runs a CachedRequestTask as a POST. The
 * body then goes to parseResponse. Connection errors propagate as ConnectionException and
 * unreadable replies as DataException. A failing return code is returned, not thrown.
 */
package com.zendarel.ta.net.account;

import android.content.Context;
import android.os.Bundle;

import com.zendarel.ta.R;
import com.zendarel.ta.lib.log.Logger;
import com.zendarel.ta.net.executor.CachedRequestTask;
import com.zendarel.ta.net.keys.ResponseKeys;
import com.zendarel.ta.net.model.ApiResponse;
import com.zendarel.ta.net.model.StateCode;
import com.zendarel.ta.net.urls.UrlConfig;

import java.util.HashMap;

import org.json.JSONException;

public class WeixinBindRequest implements com.zendarel.ta.lib.datadroid.service.RequestService.Operation {

    @Override
    public Bundle execute(Context context, com.zendarel.ta.lib.datadroid.requestmanager.Request request)
            throws com.zendarel.ta.lib.datadroid.exception.ConnectionException, com.zendarel.ta.lib.datadroid.exception.DataException {

        String url = UrlConfig.getInstance().apiUrl(request.getApiName());
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("session_id", request.getString("session_id"));
        // uid is sent only when getLong("uid") is positive. At zero or below it is omitted, not sent as
        // zero.
        if (request.getLong("uid") > 0) {
            params.put("uid", request.getLongAsString("uid"));
        }
        params.put("password", request.getString("password"));
        // weixin_uid and weixin_open_id are separate keys, each read from the request under the
        // same name.
        params.put("weixin_uid", request.getString("weixin_uid"));
        params.put("weixin_open_id", request.getString("weixin_open_id"));
        params.put("weixin_access_token", request.getString("weixin_access_token"));

        CachedRequestTask task = new CachedRequestTask(context, url, request);
        task.setMethod(com.zendarel.ta.lib.datadroid.network.HttpConstants.HttpMethod.POST);
        task.setParameters(params);
        // parseResponse receives only the body string from the task result.
        return parseResponse(context, task.execute().body);
    }

    private Bundle parseResponse(Context context, String response) throws com.zendarel.ta.lib.datadroid.exception.DataException {
        Bundle bundle = new Bundle();
        StateCode code;
        // Any exception while building the ApiResponse or StateCode is logged and rethrown as a
        // DataException with the localized data-error text.
        try {
            ApiResponse apiResponse = new ApiResponse(response);
            code = new StateCode(apiResponse.getRetCode());
        } catch (JSONException e) {
            Logger.warn(e);
            throw new com.zendarel.ta.lib.datadroid.exception.DataException(context.getString(R.string.execption_data_error));
        } catch (Exception e) {
            Logger.warn(e);
            throw new com.zendarel.ta.lib.datadroid.exception.DataException(context.getString(R.string.execption_data_error));
        }
        // The Bundle holds only the StateCode, under ResponseKeys.retCode.
        bundle.putParcelable(ResponseKeys.retCode, code);
        return bundle;
    }
}
