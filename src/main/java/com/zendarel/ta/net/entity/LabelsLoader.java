/*
 * Loads a sorted, paged list of label profiles for one entity. execute builds POST parameters from
 * the request, including the sort type, and runs them through a CachedRequestTask. parseResponse
 * stores the StateCode under ResponseKeys.retCode and, when total_num is positive, uses
 * parseLabels to build EntityLabelProfile objects from "items". The resulting list goes under
 * labelsKey. Callers use the two public static keys to fill the request and read the result.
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
import com.zendarel.ta.net.model.item.entity.EntityLabelProfile;
import com.zendarel.ta.net.urls.UrlConfig;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LabelsLoader implements Operation {

    /**
     * These keys are shared with callers: sortTypeKey is read from the request and sent as a
     * parameter, and labelsKey names the result list in the bundle.
     */
    public static String sortTypeKey = "sort_type";
    public static String labelsKey = "labels";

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

        // sort_type is always sent as the request's int under the same key, with no range check,
        // unlike offset and len below.
        params.put(sortTypeKey, request.getIntAsString(sortTypeKey));

        // A negative offset is sent as "0", while a negative len drops the len parameter entirely.
        params.put("offset", request.getInt("offset") >= 0 ? request.getIntAsString("offset") : "0");
        if (request.getInt("len") >= 0) {
            params.put("len", request.getIntAsString("len"));
        }

        CachedRequestTask task = new CachedRequestTask(context, url, request);
        task.setMethod(HttpConstants.HttpMethod.POST);
        task.setParameters(params);
        // The task's body is parsed here; transport failures surface from execute() as its
        // declared exceptions before parseResponse runs.
        return parseResponse(context, task.execute().body);
    }

    private Bundle parseResponse(Context context, String body) throws DataException {
        Bundle bundle = new Bundle();
        StateCode retCode;
        ArrayList<EntityLabelProfile> labels = null;
        // Every exception inside this block, JSON or not, turns into one DataException, so retCode
        // is set whenever the bundle is filled.
        try {
            ApiResponse response = new ApiResponse(body);
            retCode = new StateCode(response.getRetCode());

            // Labels are read only when isSystemError() returns true; any other code yields a
            // bundle with just the StateCode.
            if (retCode.isSystemError()) {
                JSONObject data = response.getData();

                if (data != null) {
                    int total = data.optInt("total_num", 0);
                    // If total_num is 0 or missing, items is not read and labelsKey stays absent,
                    // even if the array has entries.
                    if (total > 0) {
                        JSONArray rawLabels = data.optJSONArray("items");
                        labels = parseLabels(rawLabels);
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

        // Callers must check for a missing labelsKey. An empty list appears when total_num is
        // positive but items is empty or has no JSON objects.
        if (labels != null) {
            bundle.putParcelableArrayList(labelsKey, labels);
        }

        return bundle;
    }

    private ArrayList<EntityLabelProfile> parseLabels(JSONArray rawLabels) {
        ArrayList<EntityLabelProfile> labels = null;

        // Returns null when items is missing or not an array, so parseResponse then omits
        // labelsKey.
        if (rawLabels != null && rawLabels != JSONObject.NULL) {
            labels = new ArrayList<EntityLabelProfile>(rawLabels.length());

            for (int i = 0; i < rawLabels.length(); i++) {
                JSONObject rawLabel = rawLabels.optJSONObject(i);
                // Only JSON object entries become labels, so a mixed array such as [{...}, "x"]
                // yields one EntityLabelProfile.
                if (rawLabel != null && rawLabel != JSONObject.NULL) {
                    EntityLabelProfile label = EntityLabelProfile.parse(rawLabel);
                    labels.add(label);
                }
            }
        }

        return labels;
    }
}
