/*
 * Fetches a page of recommended topics for a board and returns the return code with the parsed
 * RecommendTopic list. execute turns session_id, an optional uid, board_id and paging into POST
 * parameters for a CachedRequestTask. parseResponse reads the StateCode and, when isSystemError()
 * is true and total_num is above zero, has parseTopics build the list from items. The Bundle
 * always has the StateCode, and the list goes under recommend_topics only when it is non-null.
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
import com.zendarel.ta.net.model.item.recommend.RecommendTopic;
import com.zendarel.ta.net.urls.UrlConfig;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds no fields. All input comes from the Request passed to execute, and all working state lives
 * in locals.
 */
public class RecommendTopicRequest implements RequestService.Operation {

    @Override
    public Bundle execute(Context context, Request request)
            throws ConnectionException, DataException {
        // The endpoint is resolved from the request's api name, so the same class posts to
        // whichever api name the caller supplied.
        final String URL = UrlConfig.getInstance().apiUrl(request.getApiName());
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("session_id", request.getString("session_id"));
        if(request.getLong("uid") > 0) {
            params.put("uid", request.getLongAsString("uid"));
        }
        // board_id is always sent. uid is sent only when request.getLong("uid") is positive.
        params.put("board_id", request.getIntAsString("board_id"));
        // With offset 10 and len 20, both are sent as given. With offset -1 and len -1, offset
        // becomes "0" and len is omitted.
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
     * Returns the parsed StateCode data and the parsed topics
     */
    private Bundle parseResponse(Context context, String content)
            throws DataException {
        Bundle bundle = new Bundle();
        StateCode retCode = null;
        ArrayList<RecommendTopic> topics = null;
        try {
            ApiResponse o = new ApiResponse(content);
            retCode = new StateCode(o.getRetCode());
            if (retCode.isSystemError()) {
                JSONObject map = o.getData();
                // Data is read only when isSystemError() is true. A null data object or a
                // total_num of 0 leaves topics null.
                if (map != null && map.optInt("total_num", 0) > 0) {
                    topics = parseTopics(map.optJSONArray("items"));
                }
            }
        } catch (JSONException e) {
            Logger.warn(e);
            throw new DataException(
                    context.getString(R.string.execption_data_error));
        } catch (Exception e) {
            // Any Exception during parsing, including one from RecommendTopic.parse, is logged and
            // rethrown as the same DataException used for JSON errors.
            Logger.warn(e);
            throw new DataException(
                    context.getString(R.string.execption_data_error));
        }

        bundle.putParcelable(ResponseKeys.retCode, retCode);
        if(topics != null) {
            bundle.putParcelableArrayList("recommend_topics", topics);
        }
        return bundle;
    }

    /**
     * Returns null when items is missing. Otherwise each object element becomes one RecommendTopic
     * in array order, and non-object elements are skipped.
     */
    private ArrayList<RecommendTopic> parseTopics(JSONArray array) {
        if(array == null || array == JSONObject.NULL) {
            return null;
        }
        ArrayList<RecommendTopic> list = new ArrayList<RecommendTopic>(array.length());
        for(int i = 0;i < array.length();i++) {
            JSONObject entityJSON = array.optJSONObject(i);
            if (entityJSON == null || entityJSON == JSONObject.NULL) {
                continue;
            }
            RecommendTopic topic = RecommendTopic.parse(entityJSON);
            list.add(topic);
        }
        return list;
    }
}
