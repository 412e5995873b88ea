/*
 * Fetches one page of entities tied to the user given by target_uid. execute posts session_id, an
 * optional uid, target_uid, offset and len, and parseResponse decodes the reply. The result code
 * is always stored. An "entities" list is added only when isSystemError() is true, total_num is
 * positive and an items array is present. parseItems converts each JSON object in items with
 * SelectedEntitySimpleProfile.fromJson. Any failure while parsing is logged and rethrown as a
 * DataException.
 */
package com.zendarel.ta.net.request;

import android.content.Context;
import android.os.Bundle;

import com.zendarel.ta.R;
import com.zendarel.ta.biz.provider.SelectedEntitySimpleProfile;
import com.zendarel.ta.lib.datadroid.requestmanager.Request;
import com.zendarel.ta.lib.log.Logger;
import com.zendarel.ta.net.executor.CachedRequestTask;
import com.zendarel.ta.net.keys.ResponseKeys;
import com.zendarel.ta.net.model.ApiResponse;
import com.zendarel.ta.net.model.StateCode;
import com.zendarel.ta.net.urls.UrlConfig;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 分页获取target_uid对应用户的实体列表
 *
 * <ul>
 * <li> session_id
 * <li> uid (大于0时才发送)
 * <li> target_uid
 * <li> offset (默认为0)
 * <li> len
 * </ul>
 */
public class SelectedEntityListRequest implements com.zendarel.ta.lib.datadroid.service.RequestService.Operation {
    /**
     * target_uid is always sent, even when uid is left off because request.getLong("uid") is not above
     * zero. offset falls back to "0" when negative, and len is omitted when negative.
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
        params.put("target_uid", request.getLongAsString("target_uid"));
        params.put("offset", request.getInt("offset") >= 0 ? request.getIntAsString("offset") : "0");
        if (request.getInt("len") >= 0) {
            params.put("len", request.getIntAsString("len"));
        }

        CachedRequestTask task = new CachedRequestTask(context, apiUrl, request);
        task.setMethod(com.zendarel.ta.lib.datadroid.network.HttpConstants.HttpMethod.POST);
        task.setParameters(params);
        // Errors from task.execute() propagate unchanged; parseResponse is reached only once a
        // body has arrived.
        return parseResponse(context, task.execute().body);
    }

    private Bundle parseResponse(Context context, String response) throws com.zendarel.ta.lib.datadroid.exception.DataException {
        Bundle returnValues = new Bundle();
        try {
            ApiResponse apiResponse = new ApiResponse(response);
            StateCode retCode = new StateCode(apiResponse.getRetCode());
            ArrayList<SelectedEntitySimpleProfile> entities=null;
            if(retCode.isSystemError()){
                JSONObject dataObject= apiResponse.getData();
                // total_num must be positive: a reply with total_num 0 yields no "entities" key
                // even if items is non-empty.
                if(dataObject!=null && dataObject.optInt("total_num",0)>0){
                    entities=parseItems(dataObject.optJSONArray("items"));
                }
            }
            returnValues.putParcelable(ResponseKeys.retCode, retCode);
            // An absent "entities" key signals that no list was built; a null is never stored
            // under it.
            if (entities != null) {
                returnValues.putParcelableArrayList("entities", entities);
            }
        } catch (JSONException e) {
            // JSONException and every other exception both become a DataException with the same
            // localized message. Callers cannot tell them apart, and the cause is only logged.
            Logger.warn(e);
            throw new com.zendarel.ta.lib.datadroid.exception.DataException(context.getString(R.string.execption_data_error));
        } catch (Exception e) {
            Logger.warn(e);
            throw new com.zendarel.ta.lib.datadroid.exception.DataException(context.getString(R.string.execption_data_error));
        }
        return returnValues;
    }

    /**
     * Returns null when items is missing or not an array. Otherwise it builds one profile per JSON
     * object, in array order, so [obj, 5, obj] gives a list of two.
     */
    private ArrayList<SelectedEntitySimpleProfile> parseItems(JSONArray itemArray) {
        ArrayList<SelectedEntitySimpleProfile> selectedEntities=null;
        if (itemArray != null && itemArray != JSONObject.NULL) {
            selectedEntities=new ArrayList<SelectedEntitySimpleProfile>(itemArray.length());
            for(int i=0;i<itemArray.length();i++){
                JSONObject item=itemArray.optJSONObject(i);
                if(item!=null && item!=JSONObject.NULL){
                    selectedEntities.add(SelectedEntitySimpleProfile.fromJson(item));
                }
            }
        }
        return selectedEntities;
    }
}
