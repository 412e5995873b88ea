/*
 * Requests a page of recommended topics on a board, each bundled with some of its contents, and
 * returns the return code with the parsed list. execute sends session_id, an optional uid,
 * board_id, top_num and paging as a POST through a CachedRequestTask. parseResponse reads the
 * StateCode and, when isSystemError() is true and total_num is above zero, has
 * parseTopicsWithContents convert the items array. The Bundle always carries the StateCode and
 * adds recommend_topics_with_contents only when a list was built.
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
import com.zendarel.ta.net.model.item.recommend.RecommendTopicWithContents;
import com.zendarel.ta.net.urls.UrlConfig;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RecommendTopicWithContentsRequest implements RequestService.Operation {

    @Override
    public Bundle execute(Context context, Request request)
            throws ConnectionException, DataException {
        final String URL = UrlConfig.getInstance().apiUrl(request.getApiName());
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("session_id", request.getString("session_id"));
        if(request.getLong("uid") > 0) {
            params.put("uid", request.getLongAsString("uid"));
        }
        params.put("board_id", request.getIntAsString("board_id"));
        // top_num is always sent with no range check, so a negative value reaches the server as
        // given.
        params.put("top_num", request.getIntAsString("top_num"));

        // An offset of -3 is sent as "0" and a len of 0 is sent as "0", but a negative len is left
        // out.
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
     * Returns the parsed StateCode data and the parsed topics with their contents
     */
    private Bundle parseResponse(Context context, String content)
            throws DataException {
        Bundle bundle = new Bundle();
        StateCode retCode = null;
        ArrayList<RecommendTopicWithContents> topics = null;
        try {
            ApiResponse o = new ApiResponse(content);
            retCode = new StateCode(o.getRetCode());
            if (retCode.isSystemError()) {
                JSONObject map = o.getData();
                if (map != null && map.optInt("total_num", 0) > 0) {
                    // parseTopicsWithContents declares JSONException, which the first catch below
                    // turns into a DataException.
                    topics = parseTopicsWithContents(map.optJSONArray("items"));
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

        // The StateCode is non-null here, because any failure to build it has already thrown. The
        // list key is written only when parsing produced a list.
        bundle.putParcelable(ResponseKeys.retCode, retCode);
        if(topics != null) {
            bundle.putParcelableArrayList("recommend_topics_with_contents", topics);
        }
        return bundle;
    }

    /**
     * Returns null for a missing items array, otherwise one entry per object element. A
     * JSONException from RecommendTopicWithContents.parse aborts the whole list instead of
     * skipping that element.
     */
    private ArrayList<RecommendTopicWithContents> parseTopicsWithContents(JSONArray array) throws JSONException {
        if(array == null || array == JSONObject.NULL) {
            return null;
        }
        ArrayList<RecommendTopicWithContents> list = new ArrayList<RecommendTopicWithContents>(array.length());
        for(int i = 0;i < array.length();i++) {
            JSONObject topicJSON = array.optJSONObject(i);
            if (topicJSON == null || topicJSON == JSONObject.NULL) {
                continue;
            }
            RecommendTopicWithContents topic = RecommendTopicWithContents.parse(topicJSON);
            list.add(topic);
        }
        return list;
    }
}
