/*
 * Loads segment summaries for an entity that fall after a given time, paged and optionally
 * filtered, and packs them into a Bundle. execute maps Request values to POST parameters, runs a
 * CachedRequestTask and passes the body to parseResponse. parseResponse always stores the
 * StateCode and adds the list under "after_segments" only when the payload reports a positive
 * total_num and holds an items array. parseSegmentSummaries builds one SegmentSummary per JSON
 * object entry. Parse failures of any kind become a DataException with a localized message.
 */
package com.zendarel.ta.net.entity;

import android.content.Context;
import android.os.Bundle;

import com.zendarel.ta.R;
import com.zendarel.ta.lib.datadroid.exception.DataException;
import com.zendarel.ta.lib.datadroid.network.HttpConstants;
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
 * 获取指定时间之后的片段列表
 */
public class AfterSegmentsRequest implements com.zendarel.ta.lib.datadroid.service.RequestService.Operation {

    @Override
    public Bundle execute(Context context, Request request) throws com.zendarel.ta.lib.datadroid.exception.ConnectionException, DataException {
        String apiUrl = UrlConfig.getInstance().apiUrl(request.getApiName());

        HashMap<String, String> params = new HashMap<String, String>();
        params.put("session_id", request.getString("session_id"));
        if (request.getLong("uid")>0) {
            params.put("uid", request.getLongAsString("uid"));
        }
        // eid and after_time are sent unconditionally, whatever value the Request holds for them.
        params.put("eid", request.getLongAsString("eid"));

        // reid and label_id follow the uid rule: zero or negative means the field is not sent.
        if (request.getLong("reid")>0) {
            params.put("reid", request.getLongAsString("reid"));
        }
        params.put("after_time", request.getLongAsString("after_time"));
        if (request.getLong("label_id")>0) {
            params.put("label_id", request.getLongAsString("label_id"));
        }
        // sort_type is always sent as the Request's int, with no range check here.
        params.put("sort_type", request.getIntAsString("sort_type"));
        // Negative offsets become "0"; for example -5 is sent as "0".
        params.put("offset", request.getInt("offset") >= 0 ? request.getIntAsString("offset") : "0");
        // A negative len omits the field, while 0 is still sent.
        if (request.getInt("len") >=0) {
            params.put("len", request.getIntAsString("len"));
        }
        CachedRequestTask requestTask = new CachedRequestTask(context, apiUrl, request);
        requestTask.setMethod(HttpConstants.HttpMethod.POST);
        requestTask.setParameters(params);

        return parseResponse(context, requestTask.execute().body);
    }

    private Bundle parseResponse(Context context, String responseContent) throws DataException {
        Bundle data = new Bundle();
        ArrayList<SegmentSummary> segmentSummaries = null;
        // Assigned only inside try; since every catch rethrows, it is definitely set when stored
        // after the block.
        StateCode stateCode;
        try {
            ApiResponse apiResponse = new ApiResponse(responseContent);
            stateCode = new StateCode(apiResponse.getRetCode());
            // Segments are parsed only when isSystemError() is true; otherwise the Bundle holds
            // only the state code.
            if (stateCode.isSystemError()) {
                JSONObject itemsJsonObject = apiResponse.getData();
                if (itemsJsonObject != null) {
                    int totalNum = itemsJsonObject.optInt("total_num", 0);
                    // A total_num of 0, or none at all, skips parsing, so "after_segments" is left
                    // out instead of holding an empty list.
                    if (totalNum > 0) {
                        segmentSummaries = parseSegmentSummaries(itemsJsonObject.optJSONArray("items"));
                    }
                }
            }
        } catch (JSONException e) {
            Logger.warn(e);
            // Both handlers log and rethrow the same DataException, so callers cannot see which
            // kind of failure occurred.
            throw new DataException(context.getString(R.string.execption_data_error));
        } catch (Exception e) {
            Logger.warn(e);
            throw new DataException(context.getString(R.string.execption_data_error));
        }
        data.putParcelable(ResponseKeys.retCode, stateCode);
        if (segmentSummaries!=null) {
            data.putParcelableArrayList("after_segments", segmentSummaries);
        }
        return data;
    }

    /**
     * 解析片段摘要信息
     */
    private ArrayList<SegmentSummary> parseSegmentSummaries(JSONArray itemsArray) {
        // Null here means items was missing or not an array, which keeps the key out of the
        // result.
        if (itemsArray == null || itemsArray == JSONObject.NULL) {
            return null;
        }

        ArrayList<SegmentSummary> segmentSummaries = new ArrayList<SegmentSummary>(itemsArray.length());

        JSONObject jsonObject = null;
        for (int i=0; i<itemsArray.length(); i++) {
            jsonObject =  itemsArray.optJSONObject(i);
            // Non-object entries are skipped, so the list can be shorter than the array: [obj, 5,
            // obj] yields two summaries.
            if (jsonObject == null || jsonObject == JSONObject.NULL) continue;

            segmentSummaries.add(SegmentSummary.parse(jsonObject));
        }

        return segmentSummaries;
    }
}
