/*
 * Posts a comma-separated list of entity ids, along with session_id and an optional uid, to the
 * endpoint named by the request and returns only the parsed result code. execute flattens the long
 * array into text before handing the map to CachedRequestTask. parseResponse wraps the body in
 * ApiResponse and stores its StateCode. Any failure while parsing becomes a DataException.
 */
package com.zendarel.ta.net.request;

import android.content.Context;
import android.os.Bundle;

import com.zendarel.ta.R;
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
 * 请求参数:
 *
 * <ul>
 * <li> session_id
 * <li> uid (大于0时才发送)
 * <li> eids (非空时以逗号分隔发送)
 * </ul>
 */
public class EntityIdsRequest implements com.zendarel.ta.lib.datadroid.service.RequestService.Operation {
    /**
     * Sends session_id always, uid only when request.getLong("uid") is above zero, and eids only when
     * the array is non-null and non-empty. A null or empty array leaves the eids parameter out
     * entirely.
     */
    @Override
    public Bundle execute(Context context, Request request)
            throws com.zendarel.ta.lib.datadroid.exception.ConnectionException, com.zendarel.ta.lib.datadroid.exception.DataException {
        String apiUrl = UrlConfig.getInstance().apiUrl(request.getApiName());
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("session_id", request.getString("session_id"));
        if (request.getLong("uid") > 0l) {
            params.put("uid", request.getLongAsString("uid"));
        }
        long[] eids = request.getLongArray("eids");
        if (eids != null && eids.length > 0) {
            // For {3, 7, 12}, Arrays.toString yields "[3, 7, 12]", and trimming the brackets sends
            // "3, 7, 12", which keeps a space after each comma. Without the null check,
            // Arrays.toString would return "null" and the trim would send "ul".
            String eidStr = Arrays.toString(eids);
            // 去掉Arrays.toString结果首尾的方括号
            params.put("eids", eidStr.substring(1, eidStr.length() - 1));
        }

        CachedRequestTask task = new CachedRequestTask(context, apiUrl, request);
        task.setMethod(com.zendarel.ta.lib.datadroid.network.HttpConstants.HttpMethod.POST);
        task.setParameters(params);
        return parseResponse(context, task.execute().body);
    }

    private Bundle parseResponse(Context context, String response) throws com.zendarel.ta.lib.datadroid.exception.DataException {
        Bundle returnValues = new Bundle();
        try {
            ApiResponse apiResponse = new ApiResponse(response);
            StateCode retCode = new StateCode(apiResponse.getRetCode());
            // Only the result code is kept; the reply's data section, if any, is never read.
            returnValues.putParcelable(ResponseKeys.retCode, retCode);
        } catch (JSONException e) {
            Logger.warn(e);
            throw new com.zendarel.ta.lib.datadroid.exception.DataException(context.getString(R.string.execption_data_error));
        } catch (Exception e) {
            Logger.warn(e);
            throw new com.zendarel.ta.lib.datadroid.exception.DataException(context.getString(R.string.execption_data_error));
        }
        return returnValues;
    }
}
