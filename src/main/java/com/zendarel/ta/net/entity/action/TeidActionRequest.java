/*
 * Submits an action identified by sid and teid, with no eid, and returns only the server's state
 * code. execute posts the parameters through CachedRequestTask. parseResponse wraps the body's
 * return code in a StateCode under ResponseKeys.retCode. Network errors propagate from the task,
 * while a body that cannot be read as an ApiResponse becomes a DataException with the localized
 * data-error message.
 */
package com.zendarel.ta.net.entity.action;

import android.content.Context;
import android.os.Bundle;

import com.zendarel.ta.R;
import com.zendarel.ta.lib.datadroid.exception.ConnectionException;
import com.zendarel.ta.lib.datadroid.exception.DataException;
import com.zendarel.ta.lib.datadroid.requestmanager.Request;
import com.zendarel.ta.lib.log.Logger;
import com.zendarel.ta.net.executor.CachedRequestTask;
import com.zendarel.ta.net.keys.ResponseKeys;
import com.zendarel.ta.net.model.ApiResponse;
import com.zendarel.ta.net.model.StateCode;
import com.zendarel.ta.net.urls.UrlConfig;

import java.util.HashMap;

import org.json.JSONException;

/***********************************************
 * 提交带 teid 参数的操作请求，只返回状态码。
 ***********************************************/
public class TeidActionRequest implements com.zendarel.ta.lib.datadroid.service.RequestService.Operation {

    @Override
    public Bundle execute(Context context, Request request) throws ConnectionException, DataException {
        // The endpoint is chosen by the request's API name, so the caller decides which teid
        // action this call performs.
        String url = UrlConfig.getInstance().apiUrl(request.getApiName());
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("session_id", request.getString("session_id"));
        // The uid parameter is sent only when request.getLong("uid") is positive. sid and teid are always
        // sent.
        if (request.getLong("uid") > 0) {
            params.put("uid", request.getLongAsString("uid"));
        }
        // Unlike the other action requests in this package, this one sends no eid; teid takes its
        // place beside sid.
        params.put("sid", request.getLongAsString("sid"));
        params.put("teid", request.getLongAsString("teid"));

        CachedRequestTask task = new CachedRequestTask(context, url, request);
        task.setMethod(com.zendarel.ta.lib.datadroid.network.HttpConstants.HttpMethod.POST);
        task.setParameters(params);
        com.zendarel.ta.lib.datadroid.network.HttpConstants.ApiResult apiResult = task.execute();
        return parseResponse(context, apiResult.body);
    }

    /**
     * Returns a Bundle with only the StateCode. Both catch blocks log the cause before converting
     * it, so the original exception is visible in the log.
     */
    private Bundle parseResponse(Context context, String bodyString) throws DataException {
        Bundle bundle = new Bundle();
        StateCode code = null;
        try {
            ApiResponse response = new ApiResponse(bodyString);
            code = new StateCode(response.getRetCode());
        } catch (JSONException e) {
            Logger.warn(e);
            throw new DataException(context.getString(R.string.execption_data_error));
        } catch (Exception e) {
            Logger.warn(e);
            throw new DataException(context.getString(R.string.execption_data_error));
        }
        bundle.putParcelable(ResponseKeys.retCode, code);

        return bundle;
    }
}
