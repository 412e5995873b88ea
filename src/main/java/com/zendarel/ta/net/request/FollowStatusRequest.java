/*
 * Asks the server about the is_followed state of the entity given by eid, posting session_id and
 * an optional uid alongside it. execute builds the map and sends it through CachedRequestTask.
 * parseResponse stores the StateCode and an is_followed boolean in the returned Bundle. The flag
 * is read from the data object only when isSystemError() is true, and every failure while parsing
 * becomes a DataException.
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

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 用来查询用户自己是否已关注了某个实体对象
 *
 * <ul>
 * <li> session_id
 * <li> uid (大于0时才发送)
 * <li> eid
 * </ul>
 */
public class FollowStatusRequest implements com.zendarel.ta.lib.datadroid.service.RequestService.Operation {
    /**
     * Sends eid without a range check and uid only when positive; errors from task.execute() reach
     * the caller unwrapped.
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
        params.put("eid", request.getLongAsString("eid"));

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
            // isFollowed starts false, so the Bundle always gets an is_followed entry. It stays
            // false when isSystemError() is false, when the data object is missing, or when
            // is_followed is absent.
            boolean isFollowed=false;
            if(retCode.isSystemError()){
                JSONObject dataObject= apiResponse.getData();
                if(dataObject!=null){
                    // Any non-zero integer means true: 1 or 2 give true, and 0 gives false.
                    isFollowed=dataObject.optInt("is_followed",0)!=0;
                }
            }
            returnValues.putParcelable(ResponseKeys.retCode, retCode);
            returnValues.putBoolean("is_followed", isFollowed);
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
