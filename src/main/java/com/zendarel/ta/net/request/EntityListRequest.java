/*
 * Fetches one page of entity summaries. execute posts session_id, an optional uid, offset and len
 * to the endpoint named by the request, and parseResponse turns the JSON reply into a Bundle. The
 * result code is always stored. A list under "entities" is added only when isSystemError() is
 * true, the data object reports a positive total_num, and an items array is present. parseItems
 * converts each JSON object in that array with EntitySimpleProfile.parse. Any exception during
 * parsing is logged and rethrown as a DataException.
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
import com.zendarel.ta.net.model.item.entity.EntitySimpleProfile;
import com.zendarel.ta.net.urls.UrlConfig;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 分页获取实体列表
 *
 * <ul>
 * <li> session_id
 * <li> uid (大于0时才发送)
 * <li> offset (默认为0)
 * <li> len
 * </ul>
 */
public class EntityListRequest implements com.zendarel.ta.lib.datadroid.service.RequestService.Operation {
    /**
     * Builds the paging parameters and sends them by POST; errors from task.execute() pass
     * straight to the caller, since only parseResponse converts them.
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
        // A negative request.getInt("offset") falls back to "0", so the offset parameter is always
        // present.
        params.put("offset", request.getInt("offset") >= 0 ? request.getIntAsString("offset") : "0");
        // len has no fallback. A negative value drops the parameter, and the request then carries no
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
            ArrayList<EntitySimpleProfile> entities=null;
            if(retCode.isSystemError()){
                JSONObject dataObject= apiResponse.getData();
                // total_num gates the list: a reply with total_num 0 or missing leaves out the
                // "entities" key even if items holds objects, so callers must treat an absent key
                // as an empty page.
                if(dataObject!=null && dataObject.optInt("total_num",0)>0){
                    entities=parseItems(dataObject.optJSONArray("items"));
                }
            }
            returnValues.putParcelable(ResponseKeys.retCode, retCode);
            // A null list is skipped rather than stored, so the Bundle never holds a null under
            // "entities".
            if (entities != null) {
                returnValues.putParcelableArrayList("entities", entities);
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

    private ArrayList<EntitySimpleProfile> parseItems(JSONArray itemArray) {
        ArrayList<EntitySimpleProfile> entitiesList = null;
        // optJSONArray returns null for a missing or non-array value, and this check then leaves
        // the result null.
        if (itemArray != null && itemArray != JSONObject.NULL) {
            // The list is sized to the array length, but entries that are not JSON objects are
            // skipped, so an items array of [obj, 5, obj] gives two profiles.
            entitiesList = new ArrayList<EntitySimpleProfile>(itemArray.length());
            for (int i = 0; i < itemArray.length(); i++) {
                JSONObject item = itemArray.optJSONObject(i);
                if (item != null && item != JSONObject.NULL) {
                    entitiesList.add(EntitySimpleProfile.parse(item));
                }
            }
        }
        return entitiesList;
    }
}
