/*
 * Loads a page of segment summaries under one label of an entity. execute builds POST parameters,
 * including label_id and an optional reid, and sends them through a CachedRequestTask.
 * parseResponse stores the StateCode under ResponseKeys.retCode. When total_num is positive,
 * parseSegments turns each JSON object in "items" into a SegmentSummary, and the result goes under
 * "label_segments".
 */
package com.zendarel.ta.net.entity;

import android.content.Context;
import android.os.Bundle;

import com.zendarel.ta.R;
import com.zendarel.ta.lib.datadroid.network.HttpConstants;
import com.zendarel.ta.lib.datadroid.exception.DataException;
import com.zendarel.ta.lib.datadroid.exception.ResponseException;
import com.zendarel.ta.lib.datadroid.service.RequestService.Operation;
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

public class LabelSegmentsLoader implements Operation {

    @Override
    public Bundle execute(Context context, Request request) throws ResponseException, DataException {

        String url = UrlConfig.getInstance().apiUrl(request.getApiName());

        HashMap<String, String> params = new HashMap<String, String>();

        // 加上登录权限
        params.put("session_id", request.getString("session_id"));
        if (request.getLong("uid") > 0) {
            params.put("uid", request.getLongAsString("uid"));
        }
        params.put("eid", request.getLongAsString("eid"));

        // reid is optional and sent only when positive, whereas label_id and eid are always sent,
        // even when their value is zero.
        if (request.getLong("reid") > 0) {
            params.put("reid", request.getLongAsString("reid"));
        }
        params.put("label_id", request.getLongAsString("label_id"));

        // A negative offset is sent as "0", while a negative len drops the len parameter entirely.
        params.put("offset", request.getInt("offset") >= 0 ? request.getIntAsString("offset") : "0");
        if (request.getInt("len") >= 0) {
            params.put("len", request.getIntAsString("len"));
        }

        CachedRequestTask task = new CachedRequestTask(context, url, request);
        task.setMethod(HttpConstants.HttpMethod.POST);
        task.setParameters(params);
        // A ResponseException or DataException from the task propagates unchanged; parsing happens
        // only on a returned body.
        return parseResponse(context, task.execute().body);
    }

    private Bundle parseResponse(Context context, String body) throws DataException {
        Bundle bundle = new Bundle();
        StateCode retCode;
        ArrayList<SegmentSummary> labelSegments = null;
        // Both catch blocks turn any failure while reading the body into one DataException, so
        // retCode is always set once control passes them.
        try {
            ApiResponse response = new ApiResponse(body);
            retCode = new StateCode(response.getRetCode());

            // Segments are parsed only when isSystemError() is true and data is present; otherwise
            // the bundle carries the StateCode alone.
            if (retCode.isSystemError()) {
                JSONObject data = response.getData();

                if (data != null) {
                    int total = data.optInt("total_num", 0);
                    // total_num gates parsing: with total_num at 0 or absent, the items array is
                    // ignored and "label_segments" is not written.
                    if (total > 0) {
                        JSONArray rawSegments = data.optJSONArray("items");
                        labelSegments = parseSegments(rawSegments);
                    }
                }
            }
        } catch (JSONException e) {
            Logger.warn(e);
            throw new DataException(context.getString(R.string.execption_data_error));
        } catch (Exception e) {
            Logger.warn(e);
            throw new DataException(context.getString(R.string.execption_data_error));
        }

        bundle.putParcelable(ResponseKeys.retCode, retCode);

        // A null list leaves the key absent. An empty list is written when items exists but
        // contains no JSON objects.
        if (labelSegments != null) {
            bundle.putParcelableArrayList("label_segments", labelSegments);
        }

        return bundle;
    }

    private ArrayList<SegmentSummary> parseSegments(JSONArray rawSegments) {
        ArrayList<SegmentSummary> segments = null;

        if (rawSegments != null && rawSegments != JSONObject.NULL) {
            segments = new ArrayList<SegmentSummary>(rawSegments.length());

            for (int i = 0; i < rawSegments.length(); i++) {
                JSONObject rawSegment = rawSegments.optJSONObject(i);
                // Non-object entries are skipped rather than failing the whole page, so the result
                // can be shorter than rawSegments.length().
                if (rawSegment != null && rawSegment != JSONObject.NULL) {
                    SegmentSummary segment = SegmentSummary.parse(rawSegment);
                    segments.add(segment);
                }
            }
        }

        return segments;
    }
}
