/*
 * Requests one page of contents for a topic on a board and returns the return code with the parsed
 * RecommendTopicContent list. execute builds POST parameters from the Request and runs them
 * through a CachedRequestTask: session_id, an optional uid, board_id, tid and paging.
 * parseResponse wraps the body in ApiResponse and, when isSystemError() is true and total_num is
 * above zero, has parseTopicContents convert the items array. Only the StateCode is certain to be
 * in the returned Bundle, and the list is stored under recommend_topic_contents when it exists.
 */
package com.zendarel.ta.net.recommend2;

import android.content.Context;
import android.os.Bundle;

import com.zendarel.ta.R;
import com.zendarel.ta.lib.datadroid.exception.ConnectionException;
import com.zendarel.ta.lib.datadroid.exception.DataException;
import com.zendarel.ta.lib.datadroid.network.HttpConstants;
import com.zendarel.ta.lib.datadroid.requestmanager.Request;
import com.zendarel.ta.lib.datadroid.service.RequestService;
import com.zendarel.ta.lib.log.Logger;
import com.zendarel.ta.net.executor.CachedRequestTask;
import com.zendarel.ta.net.keys.ResponseKeys;
import com.zendarel.ta.net.model.ApiResponse;
import com.zendarel.ta.net.model.StateCode;
import com.zendarel.ta.net.model.item.recommend.RecommendTopicContent;
import com.zendarel.ta.net.urls.UrlConfig;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds no fields. Each call builds its own parameter map and task, so one instance can serve
 * repeated requests.
 */
public class RecommendTopicContentRequest implements RequestService.Operation {

    @Override
    public Bundle execute(Context context, Request request)
            throws ConnectionException, DataException {
        final String URL = UrlConfig.getInstance().apiUrl(request.getApiName());
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("session_id", request.getString("session_id"));
        if(request.getLong("uid") > 0) {
            params.put("uid", request.getLongAsString("uid"));
        }
        // board_id and tid are always sent with no range check. uid, by contrast, is dropped when
        // request.getLong("uid") is not positive.
        params.put("board_id", request.getIntAsString("board_id"));
        params.put("tid", request.getLongAsString("tid"));
        // An offset of -5 is sent as "0". A len of -1 is left out entirely, while a len of 0 is
        // sent as "0".
        params.put("offset", request.getInt("offset") >= 0 ? request.getIntAsString("offset") : "0");
        if(request.getInt("len") >= 0) {
            params.put("len", request.getIntAsString("len"));
        }

        CachedRequestTask requestTask = new CachedRequestTask(context, URL,
                request);
        requestTask.setMethod(HttpConstants.HttpMethod.POST);
        requestTask.setParameters(params);
        HttpConstants.ApiResult httpResponse = requestTask.execute();
        return parseResponse(context, httpResponse.body);
    }

    /**
     * Returns the parsed StateCode data and the parsed topic contents
     */
    private Bundle parseResponse(Context context, String content)
            throws DataException {
        Bundle bundle = new Bundle();
        StateCode retCode = null;
        ArrayList<RecommendTopicContent> contents = null;
        try {
            ApiResponse o = new ApiResponse(content);
            // retCode is set before any data is read. A failure later in this block still discards
            // it and ends in a DataException rather than a partial Bundle.
            retCode = new StateCode(o.getRetCode());
            if (retCode.isSystemError()) {
                JSONObject map = o.getData();
                if (map != null && map.optInt("total_num", 0) > 0) {
                    contents = parseTopicContents(map.optJSONArray("items"));
                }
            }
        } catch (JSONException e) {
            Logger.warn(e);
            throw new DataException(
                    context.getString(R.string.execption_data_error));
        } catch (Exception e) {
            Logger.warn(e);
            throw new DataException(
                    context.getString(R.string.execption_data_error));
        }

        bundle.putParcelable(ResponseKeys.retCode, retCode);
        // An absent recommend_topic_contents key means no list was built, which is not the same as
        // an empty page.
        if(contents != null) {
            bundle.putParcelableArrayList("recommend_topic_contents", contents);
        }
        return bundle;
    }

    /**
     * Non-object elements are skipped and the rest keep their order: an items array of three
     * objects and one null gives three contents.
     */
    private ArrayList<RecommendTopicContent> parseTopicContents(JSONArray array) {
        if(array == null || array == JSONObject.NULL) {
            return null;
        }
        ArrayList<RecommendTopicContent> list = new ArrayList<RecommendTopicContent>(array.length());
        for(int i = 0;i < array.length();i++) {
            JSONObject contentJSON = array.optJSONObject(i);
            if (contentJSON == null || contentJSON == JSONObject.NULL) {
                continue;
            }
            RecommendTopicContent content = RecommendTopicContent.parse(contentJSON);
            list.add(content);
        }
        return list;
    }
}
