/*
 * Requests a page of recommended figures and returns the return code with the parsed
 * RecommendFigure list. execute sends session_id, an optional uid and the paging pair as a POST
 * through a CachedRequestTask. parseResponse reads the StateCode and calls parseFigures on the
 * items array only when isSystemError() is true and total_num is above zero. The Bundle always
 * holds the StateCode and adds recommend_figures only for a non-null list.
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
import com.zendarel.ta.net.model.item.recommend.RecommendFigure;
import com.zendarel.ta.net.urls.UrlConfig;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 获取人物名人列表请求
 *
 */
public class RecommendFigureRequest implements RequestService.Operation {

    @Override
    public Bundle execute(Context context, Request request)
            throws ConnectionException, DataException {
        final String URL = UrlConfig.getInstance().apiUrl(request.getApiName());
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("session_id", request.getString("session_id"));
        // A uid of 0 or below is omitted rather than sent, so the server receives no uid field at
        // all.
        if(request.getLong("uid") > 0) {
            params.put("uid", request.getLongAsString("uid"));
        }
        // offset defaults to "0" when request.getInt("offset") is negative. len is sent only when
        // request.getInt("len") is zero or more.
        params.put("offset", request.getInt("offset") >= 0 ? request.getIntAsString("offset") : "0");
        if(request.getInt("len") >= 0) {
            params.put("len", request.getIntAsString("len"));
        }

        CachedRequestTask requestTask = new CachedRequestTask(context, URL,
                request);
        requestTask.setMethod(HttpConstants.HttpMethod.POST);
        requestTask.setParameters(params);
        // A ConnectionException or DataException from the task is not caught and passes straight
        // to the caller. parseResponse runs only on a returned result.
        HttpConstants.ApiResult httpResponse = requestTask.execute();
        return parseResponse(context, httpResponse.body);
    }

    /**
     * Returns the parsed StateCode data and the parsed figures
     */
    private Bundle parseResponse(Context context, String content)
            throws DataException {
        Bundle bundle = new Bundle();
        StateCode retCode = null;
        ArrayList<RecommendFigure> figures = null;
        try {
            ApiResponse o = new ApiResponse(content);
            retCode = new StateCode(o.getRetCode());
            if (retCode.isSystemError()) {
                JSONObject map = o.getData();
                // total_num gates parsing even when items is present: a total_num of 0 with a
                // non-empty items array still yields no list.
                if (map != null && map.optInt("total_num", 0) > 0) {
                    figures = parseFigures(map.optJSONArray("items"));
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
        if(figures != null) {
            bundle.putParcelableArrayList("recommend_figures", figures);
        }
        return bundle;
    }

    /**
     * A missing or JSON-null items array gives null, which parseResponse treats as no list.
     * Elements that are not objects are skipped, so the list can be shorter than the array.
     */
    private ArrayList<RecommendFigure> parseFigures(JSONArray array) {
        if(array == null || array == JSONObject.NULL) {
            return null;
        }
        ArrayList<RecommendFigure> list = new ArrayList<RecommendFigure>(array.length());
        for(int i = 0;i < array.length();i++) {
            JSONObject figureJSON = array.optJSONObject(i);
            if (figureJSON == null || figureJSON == JSONObject.NULL) {
                continue;
            }
            RecommendFigure figure = RecommendFigure.parse(figureJSON);
            list.add(figure);
        }
        return list;
    }
}
