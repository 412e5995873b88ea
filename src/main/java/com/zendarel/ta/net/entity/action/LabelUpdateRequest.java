/*
 * Updates the labels of the scene identified by eid and sid, and returns only the server's state
 * code. execute builds POST form parameters, adding the label ids as one comma-separated string,
 * and sends them through CachedRequestTask. parseResponse turns the body into a StateCode under
 * ResponseKeys.retCode. Network errors propagate from the task, and body parsing errors become
 * DataException.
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

import java.util.Arrays;
import java.util.HashMap;

import org.json.JSONException;

/***********************************************
 * 修改情景的标签。
 ***********************************************/
public class LabelUpdateRequest implements com.zendarel.ta.lib.datadroid.service.RequestService.Operation {

    @Override
    public Bundle execute(Context context, Request request) throws ConnectionException, DataException {
        String url = UrlConfig.getInstance().apiUrl(request.getApiName());
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("session_id", request.getString("session_id"));
        // The uid parameter is sent only when request.getLong("uid") is positive. eid and sid are always
        // sent.
        if (request.getLong("uid") > 0) {
            params.put("uid", request.getLongAsString("uid"));
        }
        params.put("eid", request.getLongAsString("eid"));
        params.put("sid", request.getLongAsString("sid"));

        // label_ids is left out entirely when the array is null or empty, so an empty selection
        // sends no label_ids field rather than an empty value.
        long[] label_ids = request.getLongArray("label_ids");
        // The null check also guards the trimming below: Arrays.toString(null) returns "null",
        // which substring(1, length - 1) would cut to "ul".
        if (label_ids != null && label_ids.length > 0) {
            // 去掉 Arrays.toString 结果两端的方括号，得到 "1, 2, 3"
            String refIds = Arrays.toString(label_ids);
            refIds = refIds.substring(1, refIds.length() - 1);
            params.put("label_ids", refIds);
        }

        CachedRequestTask task = new CachedRequestTask(context, url, request);
        task.setMethod(com.zendarel.ta.lib.datadroid.network.HttpConstants.HttpMethod.POST);
        task.setParameters(params);
        com.zendarel.ta.lib.datadroid.network.HttpConstants.ApiResult apiResult = task.execute();
        return parseResponse(context, apiResult.body);
    }

    /**
     * Only the return code is read from the body, so a successful call yields a Bundle with just
     * the StateCode.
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
