/*
 * Sends a POST with session_id, an optional uid, eid and sid to the endpoint named by the request,
 * and returns only the parsed state code. execute builds the parameters and CachedRequestTask
 * performs the call. parseResponse then wraps the reply's return code in a StateCode stored under
 * ResponseKeys.retCode. JSON and other parsing failures are logged and surface as a DataException.
 */
package com.zendarel.ta.net.entity.action;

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

/**
 * 提交事件请求，只返回状态码
 *
 */
public class EntityDetailLoader implements com.zendarel.ta.lib.datadroid.service.RequestService.Operation {

    @Override
    public Bundle execute(Context context, com.zendarel.ta.lib.datadroid.requestmanager.Request request)
            throws com.zendarel.ta.lib.datadroid.exception.ConnectionException, com.zendarel.ta.lib.datadroid.exception.DataException {
        // 连接地址
        String url = UrlConfig.getInstance().apiUrl(request.getApiName());

        HashMap<String, String> params = new HashMap<String, String>();

        params.put("session_id", request.getString("session_id"));

        // uid is included only when positive; 0 or less omits it.
        if (request.getLong("uid") > 0) {
            params.put("uid", request.getLongAsString("uid"));
        }

        // eid and sid are always sent, whatever their value in the request.
        params.put("eid", request.getLongAsString("eid"));

        params.put("sid", request.getLongAsString("sid"));

        CachedRequestTask executor = new CachedRequestTask(context, url, request);
        executor.setMethod(com.zendarel.ta.lib.datadroid.network.HttpConstants.HttpMethod.POST);
        executor.setParameters(params);

        // A network failure inside execute() propagates as ConnectionException, because only
        // parseResponse catches exceptions.
        return parseResponse(context, executor.execute().body);
    }

    // 解析数据
    private Bundle parseResponse(Context context, String jsonData)
            throws com.zendarel.ta.lib.datadroid.exception.DataException {
        Bundle data = new Bundle();

        try {
            // Only the return code is read from the reply; any data payload is ignored.
            ApiResponse response = new ApiResponse(jsonData);
            StateCode retCode = new StateCode(response.getRetCode());

            data.putParcelable(ResponseKeys.retCode, retCode);
        } catch (JSONException je) {
            Logger.warn(je);
            throw new com.zendarel.ta.lib.datadroid.exception.DataException(
                    context.getString(R.string.execption_data_error));
        } catch (Exception e) {
            // Every non-JSON exception, such as a runtime error while building ApiResponse, is
            // reported as the same DataException.
            Logger.warn(e);
            throw new com.zendarel.ta.lib.datadroid.exception.DataException(
                    context.getString(R.string.execption_data_error));
        }

        return data;
    }
}
