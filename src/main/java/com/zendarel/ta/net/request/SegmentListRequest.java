/*
 * Fetches one page of segment summaries. execute posts session_id, an optional uid, offset and len
 * to the endpoint named by the request, then parseResponse decodes the JSON reply into a Bundle.
 * The result code is always stored. A list under "newest_segments" is added only when
 * isSystemError() is true, total_num is positive and an items array is present. parseItems builds
 * the list with SegmentSummary.parse and skips entries that are not JSON objects. All parsing
 * errors become a DataException.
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
import com.zendarel.ta.net.model.item.entity.segment.SegmentSummary;
import com.zendarel.ta.net.urls.UrlConfig;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 分页获取最新的广播片段列表
 *
 * <ul>
 * <li> session_id
 * <li> uid (大于0时才发送)
 * <li> offset (默认为0)
 * <li> len
 * </ul>
 */
public class SegmentListRequest implements com.zendarel.ta.lib.datadroid.service.RequestService.Operation {
    /**
     * Only parseResponse converts errors; anything thrown by task.execute() reaches the caller as
     * is.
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
        // A negative request.getInt("offset") is replaced by "0", so the first page is requested
        // instead of omitting the parameter.
        params.put("offset", request.getInt("offset") >= 0 ? request.getIntAsString("offset") : "0");
        // A negative len omits the parameter altogether, unlike offset.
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
            ArrayList<SegmentSummary> newestBroadcasts =null;
            if(retCode.isSystemError()){
                JSONObject dataObject= apiResponse.getData();
                // A positive total_num is required before items is read, so a page with total_num
                // 0 produces no list even if items is non-empty.
                if(dataObject!=null && dataObject.optInt("total_num",0)>0){
                    newestBroadcasts=parseItems(dataObject.optJSONArray("items"));
                }
            }
            returnValues.putParcelable(ResponseKeys.retCode, retCode);
            // When no list was built, the "newest_segments" key is absent rather than empty, so
            // readers must check for it.
            if (newestBroadcasts != null) {
                returnValues.putParcelableArrayList("newest_segments", newestBroadcasts);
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

    /**
     * Returns null when items is missing or not an array. Otherwise it returns a list that can be
     * shorter than the array: for [obj, null, obj] it holds two summaries.
     */
    private ArrayList<SegmentSummary> parseItems(JSONArray itemArray) {
        ArrayList<SegmentSummary> newestBroadcasts=null;
        if (itemArray != null && itemArray != JSONObject.NULL) {
            newestBroadcasts=new ArrayList<SegmentSummary>(itemArray.length());
            for(int i=0;i<itemArray.length();i++){
                JSONObject item=itemArray.optJSONObject(i);
                if(item!=null && item!=JSONObject.NULL){
                    newestBroadcasts.add(SegmentSummary.parse(item));
                }
            }
        }
        return newestBroadcasts;
    }
}
