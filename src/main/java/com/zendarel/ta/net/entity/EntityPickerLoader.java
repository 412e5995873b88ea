/*
 * Fetches a paged list of entity picker profiles for one eid and returns them in a Bundle. execute
 * builds POST parameters from the request and sends them through a CachedRequestTask to the URL
 * that UrlConfig maps to the request's API name. It then passes the raw body to parseResponse.
 * parseResponse always stores the StateCode under ResponseKeys.retCode and adds the list under
 * "entity_pickers" only when parseProfiles built one from the "items" array.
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
import com.zendarel.ta.net.model.item.entity.EntityPickerProfile;
import com.zendarel.ta.net.urls.UrlConfig;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EntityPickerLoader implements Operation {

    @Override
    public Bundle execute(Context context, Request request) throws ResponseException, DataException {

        String url = UrlConfig.getInstance().apiUrl(request.getApiName());

        HashMap<String, String> params = new HashMap<String, String>();

        // 加上登录权限
        params.put("session_id", request.getString("session_id"));
        // uid is sent only when positive; a zero or negative value leaves the key out, so
        // session_id and eid are the only identifiers sent.
        if (request.getLong("uid") > 0) {
            params.put("uid", request.getLongAsString("uid"));
        }
        params.put("eid", request.getLongAsString("eid"));


        // A negative offset is sent as "0", while a negative len drops the len parameter entirely.
        params.put("offset", request.getInt("offset") >= 0 ? request.getIntAsString("offset") : "0");
        if (request.getInt("len") >= 0) {
            params.put("len", request.getIntAsString("len"));
        }

        CachedRequestTask task = new CachedRequestTask(context, url, request);
        task.setMethod(HttpConstants.HttpMethod.POST);
        task.setParameters(params);
        // execute is not wrapped in a try, so anything it throws reaches the caller before parsing
        // starts.
        return parseResponse(context, task.execute().body);
    }

    private Bundle parseResponse(Context context, String body) throws DataException {
        Bundle bundle = new Bundle();
        StateCode retCode;
        ArrayList<EntityPickerProfile> entityPickerProfiles = null;
        // Both catch blocks turn any parse failure, JSON or otherwise, into the same
        // DataException. So whenever the bundle is filled below, retCode has been assigned.
        try {
            ApiResponse response = new ApiResponse(body);
            retCode = new StateCode(response.getRetCode());

            // The data object is read only when isSystemError() returns true; for any other code
            // the bundle holds just the StateCode.
            if (retCode.isSystemError()) {
                JSONObject data = response.getData();

                if (data != null) {
                    int total = data.optInt("total_num", 0);
                    // A missing, non-numeric or zero total_num skips parsing even if items is
                    // present, so the list key stays out of the bundle.
                    if (total > 0) {
                        JSONArray entityPickers = data.optJSONArray("items");
                        entityPickerProfiles = parseProfiles(entityPickers);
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

        // Callers must treat a missing "entity_pickers" key as no result. An empty list is stored
        // when total_num is positive but items is empty or holds no JSON objects.
        if (entityPickerProfiles != null) {
            bundle.putParcelableArrayList("entity_pickers", entityPickerProfiles);
        }

        return bundle;
    }

    private ArrayList<EntityPickerProfile> parseProfiles(JSONArray entityPickers) {
        ArrayList<EntityPickerProfile> entityPickerProfiles = null;

        // Returns null when items is absent or not an array, which makes parseResponse leave the
        // key out.
        if (entityPickers != null && entityPickers != JSONObject.NULL) {
            entityPickerProfiles = new ArrayList<EntityPickerProfile>(entityPickers.length());

            for (int i = 0; i < entityPickers.length(); i++) {
                JSONObject entityPicker = entityPickers.optJSONObject(i);
                // Entries that are not JSON objects are skipped, so the list can be shorter than
                // the array; for example [{...}, 5, {...}] yields two profiles.
                if (entityPicker != null && entityPicker != JSONObject.NULL) {
                    EntityPickerProfile entityPickerProfile = EntityPickerProfile.parse(entityPicker);
                    entityPickerProfiles.add(entityPickerProfile);
                }
            }
        }

        return entityPickerProfiles;
    }
}
