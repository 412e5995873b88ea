/*
 * Posts session_id and an optional uid, then turns the reply into a list of ShakenEntitySummary
 * objects. execute sends the form through a CachedRequestTask to the URL resolved from the
 * request's API name. parseResponse reads data.total_num and, only when it is positive, passes
 * data.items to parseSummaries. parseSummaries builds one summary per JSON object in that array.
 * The Bundle carries the StateCode and, when a list was built, the list under
 * "shaken_entity_summaries".
 */
package com.zendarel.ta.net.entity;

import android.content.Context;
import android.os.Bundle;

import com.zendarel.ta.R;
import com.zendarel.ta.lib.datadroid.exception.DataException;
import com.zendarel.ta.lib.datadroid.network.HttpConstants;
import com.zendarel.ta.lib.datadroid.service.RequestService.Operation;
import com.zendarel.ta.lib.datadroid.exception.ResponseException;
import com.zendarel.ta.lib.datadroid.requestmanager.Request;
import com.zendarel.ta.lib.log.Logger;
import com.zendarel.ta.net.executor.CachedRequestTask;
import com.zendarel.ta.net.keys.ResponseKeys;
import com.zendarel.ta.net.model.ApiResponse;
import com.zendarel.ta.net.model.StateCode;
import com.zendarel.ta.net.model.item.entity.ShakenEntitySummary;
import com.zendarel.ta.net.urls.UrlConfig;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ShakenEntitiesRequest implements Operation {

    @Override
    public Bundle execute(Context context, Request request) throws ResponseException, DataException {

        String url = UrlConfig.getInstance().apiUrl(request.getApiName());

        HashMap<String, String> params = new HashMap<String, String>();
        params.put("session_id", request.getString("session_id"));

        // uid is included only when greater than zero.
        if (request.getLong("uid") > 0) {
            params.put("uid", request.getLongAsString("uid"));
        }

        CachedRequestTask requestTask = new CachedRequestTask(context, url, request);
        requestTask.setMethod(HttpConstants.HttpMethod.POST);
        requestTask.setParameters(params);

        return parseResponse(context, requestTask.execute().body);
    }


    /*
     * Parse Response Data
     */
    private Bundle parseResponse(Context context, String jsonResponse) throws DataException {

        Bundle result = new Bundle();

        try {
            ApiResponse response = new ApiResponse(jsonResponse);
            StateCode code = new StateCode(response.getRetCode());
            ArrayList<ShakenEntitySummary> summaries = null;

            // Summaries are read only when code.isSystemError() returns true; otherwise only the
            // code is returned.
            if (code.isSystemError()) {
                JSONObject data = response.getData();
                if (data != null) {
                    int totalNum = data.optInt("total_num", 0);
                    // total_num gates the parse: with a total of 0 or a missing field, items is
                    // not read even if present, and no list key is set.
                    if(totalNum > 0){
                        // optJSONArray returns null when "items" is missing or not an array, which
                        // parseSummaries turns into a null list.
                        JSONArray items = data.optJSONArray("items");
                        summaries = parseSummaries(items);
                    }
                }
            }


            result.putParcelable(ResponseKeys.retCode, code);
            // The list key is set only for a non-null list; a present but empty items array still
            // yields an empty list under the key.
            if (summaries != null) result.putParcelableArrayList("shaken_entity_summaries", summaries);
        } catch (JSONException exception) {
            Logger.warn(exception);
            throw new DataException(context.getString(R.string.execption_data_error));
        } catch (Exception exception) {
            Logger.warn(exception);
            throw new DataException(context.getString(R.string.execption_data_error));
        }

        return result;
    }


    /**
     * Converts each element of the items array with ShakenEntitySummary.parse, keeping the array's
     * order. A null array yields null rather than an empty list.
     */
    private ArrayList<ShakenEntitySummary> parseSummaries(JSONArray jsonArray) {

        if (jsonArray == null || jsonArray == JSONObject.NULL)
            return null;

        // The list is sized to the array length up front, though skipped entries can leave it
        // shorter.
        ArrayList<ShakenEntitySummary> summaries = new ArrayList<ShakenEntitySummary>(jsonArray.length());
        for (int i = 0; i < jsonArray.length(); i++) {
            JSONObject temp = jsonArray.optJSONObject(i);
            // Elements that are not JSON objects come back as null from optJSONObject and are
            // skipped, so a three-element array with one number produces two summaries.
            if (temp == null || temp == JSONObject.NULL)
                continue;

            summaries.add(ShakenEntitySummary.parse(temp));
        }

        return summaries;
    }
}
