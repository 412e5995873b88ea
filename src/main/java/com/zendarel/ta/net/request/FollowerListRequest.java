/*
 * Fetches one page of user profiles linked to an entity. execute posts session_id, an optional
 * uid, eid, offset and len, and parseResponse decodes the reply. The result code is always stored.
 * A "followers" list is added only when isSystemError() is true, the data object has a positive
 * total_num, and an items array exists. parseItems builds that list with UserSimpleProfile.parse,
 * skipping non-object entries. Any failure while parsing is logged and rethrown as a
 * DataException.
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
import com.zendarel.ta.net.model.item.user.UserSimpleProfile;
import com.zendarel.ta.net.urls.UrlConfig;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 分页获取某个实体的关注者列表
 */
public class FollowerListRequest implements com.zendarel.ta.lib.datadroid.service.RequestService.Operation {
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
        // A negative offset is replaced by "0", so the parameter is always sent; for example,
        // offset -1 requests from position 0.
        params.put("offset", request.getInt("offset") >= 0 ? request.getIntAsString("offset") : "0");
        // len has no fallback: a negative value leaves it out, and the request then carries no
        // page size.
        if (request.getInt("len") >= 0) {
            params.put("len", request.getIntAsString("len"));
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
            ArrayList<UserSimpleProfile> followers =null;
            if(retCode.isSystemError()){
                JSONObject dataObject= apiResponse.getData();
                // Both conditions must hold. A total_num of 0 or a missing data object means no
                // "followers" key at all, rather than an empty list.
                if(dataObject!=null && dataObject.optInt("total_num",0)>0){
                    followers=parseItems(dataObject.optJSONArray("items"));
                }
            }
            returnValues.putParcelable(ResponseKeys.retCode, retCode);
            // A null list is never stored, so callers must treat a missing "followers" key as no
            // results.
            if (followers != null) {
                returnValues.putParcelableArrayList("followers", followers);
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

    private ArrayList<UserSimpleProfile> parseItems(JSONArray itemArray) {
        ArrayList<UserSimpleProfile> followers=null;
        if (itemArray != null && itemArray != JSONObject.NULL) {
            followers=new ArrayList<UserSimpleProfile>(itemArray.length());
            // Entries are converted in array order, so the list keeps the server's ordering, minus
            // any entry that is not a JSON object.
            for(int i=0;i<itemArray.length();i++){
                JSONObject item=itemArray.optJSONObject(i);
                if(item!=null && item!=JSONObject.NULL){
                    followers.add(UserSimpleProfile.parse(item));
                }
            }
        }
        return followers;
    }
}
