/*
 * Fetches the label list for the item identified by eid and sid and returns it in a Bundle.
 * execute builds POST parameters from the Request and sends them through CachedRequestTask.
 * parseResponse stores the StateCode under ResponseKeys.retCode and, when a list was parsed, the
 * EntityLabelProfile items under labelsKey. parseLabels converts each JSON object in "items". Any
 * parsing failure is logged and turned into a DataException with a localized message.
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
import com.zendarel.ta.net.model.item.entity.EntityLabelProfile;
import com.zendarel.ta.net.urls.UrlConfig;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 标签列表
 *
 */
public class LabelsLoader implements com.zendarel.ta.lib.datadroid.service.RequestService.Operation {

    /**
     * Bundle key for the returned labels; callers must read it with this same string.
     */
    public static String labelsKey = "labels";

    @Override
    public Bundle execute(Context context, com.zendarel.ta.lib.datadroid.requestmanager.Request request)
            throws com.zendarel.ta.lib.datadroid.exception.ConnectionException, com.zendarel.ta.lib.datadroid.exception.DataException {
        // 连接地址
        String url = UrlConfig.getInstance().apiUrl(request.getApiName());

        HashMap<String, String> params = new HashMap<String, String>();

        params.put("session_id", request.getString("session_id"));

        // uid is added only when positive; otherwise the field is omitted.
        if (request.getLong("uid") > 0) {
            params.put("uid", request.getLongAsString("uid"));
        }

        // Unlike the paged loaders, no offset or len is sent, so the server reply decides how many
        // labels come back.
        params.put("eid", request.getLongAsString("eid"));

        params.put("sid", request.getLongAsString("sid"));

        CachedRequestTask executor = new CachedRequestTask(context, url, request);
        executor.setMethod(com.zendarel.ta.lib.datadroid.network.HttpConstants.HttpMethod.POST);
        executor.setParameters(params);

        // Exceptions from the network call are not caught here and propagate as thrown.
        return parseResponse(context, executor.execute().body);
    }

    // 解析数据
    private Bundle parseResponse(Context context, String jsonData)
            throws com.zendarel.ta.lib.datadroid.exception.DataException {
        Bundle data = new Bundle();

        ArrayList<EntityLabelProfile> items = null;

        try {
            ApiResponse response = new ApiResponse(jsonData);
            StateCode retCode = new StateCode(response.getRetCode());

            // Labels are parsed only when isSystemError() returns true; other codes yield a Bundle
            // with just the state code.
            if (retCode.isSystemError()) {
                JSONObject responseData = response.getData();
                if (responseData != null) {
                    int count = responseData.optInt("total_num", 0);
                    // A total_num of 0 or a missing count skips the "items" array entirely.
                    if (count > 0) {
                        items = parseLabels(responseData.optJSONArray("items"));
                    }
                }
            }

            data.putParcelable(ResponseKeys.retCode, retCode);
        } catch (JSONException je) {
            Logger.warn(je);
            throw new com.zendarel.ta.lib.datadroid.exception.DataException(
                    context.getString(R.string.execption_data_error));
        } catch (Exception e) {
            // Runtime failures, for example from EntityLabelProfile.parse, are logged and rethrown
            // as the same DataException.
            Logger.warn(e);
            throw new com.zendarel.ta.lib.datadroid.exception.DataException(
                    context.getString(R.string.execption_data_error));
        }

        // With no list, labelsKey is simply absent, and the retCode still tells the outcome.
        if (items != null) {
            data.putParcelableArrayList(labelsKey, items);
        }

        return data;
    }

    private ArrayList<EntityLabelProfile> parseLabels(JSONArray jsonArray) {
        ArrayList<EntityLabelProfile> data = null;

        // A missing or non-array "items" returns null, which keeps the key out of the Bundle.
        if (jsonArray != null && jsonArray != JSONObject.NULL) {
            data = new ArrayList<EntityLabelProfile>(jsonArray.length());

            JSONObject jsonItem;
            for (int i = 0; i < jsonArray.length(); i++) {
                jsonItem = jsonArray.optJSONObject(i);
                // Non-object entries are skipped, so the result can be shorter than the array.
                if (jsonItem != null && jsonItem != JSONObject.NULL) {
                    EntityLabelProfile item = EntityLabelProfile.parse(jsonItem);
                    data.add(item);
                }
            }
        }

        return data;
    }
}
