/*
 * Builds a POST request for a paged list identified by eid and sid, runs it through
 * CachedRequestTask, and turns the JSON reply into a Bundle. execute collects the parameters from
 * the Request and passes the response body to parseResponse. parseResponse stores the StateCode
 * under ResponseKeys.retCode and, when a list was parsed, adds CommentProfile items under
 * commentsKey. parseComments converts each object in the "items" array. Any failure while parsing
 * is logged and rethrown as a DataException carrying a localized message.
 */
package com.zendarel.ta.net.entity.action;

import android.content.Context;
import android.os.Bundle;

import com.zendarel.ta.R;
import com.zendarel.ta.lib.log.Logger;
import com.zendarel.ta.net.executor.CachedRequestTask;
import com.zendarel.ta.net.keys.ResponseKeys;
import com.zendarel.ta.net.model.ApiResponse;
import com.zendarel.ta.net.model.StateCode;
import com.zendarel.ta.net.model.item.entity.segment.CommentProfile;
import com.zendarel.ta.net.urls.UrlConfig;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 评论列表
 *
 */
public class CommentsLoader implements com.zendarel.ta.lib.datadroid.service.RequestService.Operation {

    /**
     * Bundle key for the parsed list; callers read the result with this same key, so both sides
     * must agree on it.
     */
    public static String commentsKey = "comments";

    @Override
    public Bundle execute(Context context, com.zendarel.ta.lib.datadroid.requestmanager.Request request)
            throws com.zendarel.ta.lib.datadroid.exception.ConnectionException, com.zendarel.ta.lib.datadroid.exception.DataException {
        // 连接地址
        String url = UrlConfig.getInstance().apiUrl(request.getApiName());

        HashMap<String, String> params = new HashMap<String, String>();

        params.put("session_id", request.getString("session_id"));

        // uid is sent only when positive; 0 or a negative value leaves the field out.
        if (request.getLong("uid") > 0) {
            params.put("uid", request.getLongAsString("uid"));
        }

        params.put("eid", request.getLongAsString("eid"));

        params.put("sid", request.getLongAsString("sid"));

        // A negative offset is sent as "0". For example, offset -1 becomes "0" and offset 20 stays
        // "20".
        params.put("offset",
                request.getInt("offset") >= 0 ? request
                        .getIntAsString("offset") : "0");

        // A negative len omits the field entirely, while 0 is still sent as "0".
        if (request.getInt("len") >= 0) {
            params.put("len", request.getIntAsString("len"));
        }

        CachedRequestTask executor = new CachedRequestTask(context, url, request);
        executor.setMethod(com.zendarel.ta.lib.datadroid.network.HttpConstants.HttpMethod.POST);
        executor.setParameters(params);

        // executor.execute() sits outside any try block, so a ConnectionException from the call
        // passes straight to the caller.
        return parseResponse(context, executor.execute().body);
    }

    // 解析数据
    private Bundle parseResponse(Context context, String jsonData)
            throws com.zendarel.ta.lib.datadroid.exception.DataException {
        Bundle data = new Bundle();

        ArrayList<CommentProfile> items = null;

        try {
            ApiResponse response = new ApiResponse(jsonData);
            StateCode retCode = new StateCode(response.getRetCode());

            // The list is read only when isSystemError() returns true; for any other code the
            // Bundle carries just the state code.
            if (retCode.isSystemError()) {
                JSONObject responseData = response.getData();
                if (responseData != null) {
                    int count = responseData.optInt("total_num", 0);
                    // A missing or zero total_num skips the array, even if "items" holds entries.
                    if (count > 0) {
                        items = parseComments(responseData.optJSONArray("items"));
                    }
                }
            }

            // The code is stored only after parsing succeeds; any exception before this point
            // means no Bundle is returned at all.
            data.putParcelable(ResponseKeys.retCode, retCode);
        } catch (JSONException je) {
            Logger.warn(je);
            throw new com.zendarel.ta.lib.datadroid.exception.DataException(
                    context.getString(R.string.execption_data_error));
        } catch (Exception e) {
            Logger.warn(e);
            throw new com.zendarel.ta.lib.datadroid.exception.DataException(
                    context.getString(R.string.execption_data_error));
        }

        // The key is absent when no list was built, so callers must treat a missing key as "no
        // comments". A present list may still be empty.
        if (items != null) {
            data.putParcelableArrayList(commentsKey, items);
        }

        return data;
    }

    private ArrayList<CommentProfile> parseComments(JSONArray jsonArray) {
        ArrayList<CommentProfile> data = null;

        // A missing array yields null rather than an empty list, and that null is what keeps
        // commentsKey out of the Bundle.
        if (jsonArray != null && jsonArray != JSONObject.NULL) {
            data = new ArrayList<CommentProfile>(jsonArray.length());

            JSONObject jsonItem;
            for (int i = 0; i < jsonArray.length(); i++) {
                jsonItem = jsonArray.optJSONObject(i);
                // Entries that are not JSON objects are skipped, so the list can be shorter than
                // the array.
                if (jsonItem != null && jsonItem != JSONObject.NULL) {
                    CommentProfile item = CommentProfile.parse(jsonItem);
                    data.add(item);
                }
            }
        }

        return data;
    }
}
