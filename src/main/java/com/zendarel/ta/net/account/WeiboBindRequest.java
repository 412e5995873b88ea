/*
 * Posts session_id, an optional uid, password, weibo_uid and weibo_access_token to the URL for the
 * request's API name, and returns the reply's StateCode in a Bundle. execute builds the form, runs
 * a CachedRequestTask as a POST, and passes the body to parseResponse. A transport failure
 * surfaces as ConnectionException and a parse failure as DataException. A rejected bind is
 * reported through the code, not by an exception.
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

public class WeiboBindRequest implements com.zendarel.ta.lib.datadroid.service.RequestService.Operation {

    @Override
    public Bundle execute(Context context, com.zendarel.ta.lib.datadroid.requestmanager.Request request)
            throws com.zendarel.ta.lib.datadroid.exception.ConnectionException, com.zendarel.ta.lib.datadroid.exception.DataException {

        String url = UrlConfig.getInstance().apiUrl(request.getApiName());
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("session_id", request.getString("session_id"));
        // uid is added only when getLong("uid") is greater than zero; at zero or below it is not sent.
        if (request.getLong("uid") > 0) {
            params.put("uid", request.getLongAsString("uid"));
        }
        params.put("password", request.getString("password"));
        // The Weibo fields are read as strings from the request and sent under their own keys.
        params.put("weibo_uid", request.getString("weibo_uid"));
        params.put("weibo_access_token", request.getString("weibo_access_token"));

        CachedRequestTask task = new CachedRequestTask(context, url, request);
        task.setMethod(com.zendarel.ta.lib.datadroid.network.HttpConstants.HttpMethod.POST);
        task.setParameters(params);
        // Only the body of the task result reaches parseResponse.
        return parseResponse(context, task.execute().body);
    }

    private Bundle parseResponse(Context context, String response) throws com.zendarel.ta.lib.datadroid.exception.DataException {
        Bundle bundle = new Bundle();
        StateCode code;
        // Both catch branches log the cause and throw an identical DataException with the
        // localized data-error message, so the original exception type is lost to callers.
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
        // The StateCode is the only value returned; any other data in the reply is discarded.
        bundle.putParcelable(ResponseKeys.retCode, code);
        return bundle;
    }
}
