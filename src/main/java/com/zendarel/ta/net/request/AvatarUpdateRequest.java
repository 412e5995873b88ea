/*
 * Builds a POST to the API address resolved from the request's API name, sends session_id and an
 * optional uid through CachedRequestTask, and turns the JSON body into a Bundle. execute gathers
 * the parameters and runs the task, then hands the body to parseResponse. parseResponse stores the
 * parsed StateCode and a has_update flag, and adds eavatar only when the server sent a non-null
 * value. Any failure while parsing is logged and rethrown as a DataException with a localized
 * message.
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
 * 查询是否有更新, 并获取返回的eavatar
 */
public class AvatarUpdateRequest implements com.zendarel.ta.lib.datadroid.service.RequestService.Operation {
    /**
     * Takes no parameters beyond session_id and, when request.getLong("uid") is above zero, uid.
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

        CachedRequestTask task = new CachedRequestTask(context, apiUrl, request);
        task.setMethod(com.zendarel.ta.lib.datadroid.network.HttpConstants.HttpMethod.POST);
        task.setParameters(params);
        // Anything thrown by task.execute() reaches the caller unchanged, since only parseResponse
        // wraps errors.
        return parseResponse(context, task.execute().body);
    }

    private Bundle parseResponse(Context context, String response) throws com.zendarel.ta.lib.datadroid.exception.DataException {
        Bundle returnValues = new Bundle();
        try {
            ApiResponse apiResponse = new ApiResponse(response);
            StateCode retCode = new StateCode(apiResponse.getRetCode());
            String eavatar=null;
            // has_update starts false and eavatar null, so a reply where isSystemError() is false,
            // or one with no data object, still yields has_update false and no eavatar key.
            boolean hasUpdate=false;
            if(retCode.isSystemError()){
                JSONObject dataObject= apiResponse.getData();
                if(dataObject!=null){
                    // Any non-zero integer counts as true; a missing has_update reads as 0, giving
                    // false.
                    hasUpdate=dataObject.optInt("has_update",0)!=0;
                    // The isNull check keeps a JSON null out, since optString would turn it into
                    // the text "null" rather than use the fallback.
                    if(!dataObject.isNull("eavatar")){
                        eavatar=dataObject.optString("eavatar",null);
                    }
                }
            }
            returnValues.putParcelable(ResponseKeys.retCode, retCode);
            returnValues.putBoolean("has_update", hasUpdate);
            if (eavatar != null) {
                returnValues.putString("eavatar", eavatar);
            }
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
