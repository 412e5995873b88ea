package com.zendarel.ta.net.profile;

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
import com.zendarel.ta.net.model.item.user.GroupMember;
import com.zendarel.ta.net.urls.UrlConfig;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Loads the members of one friend group (request 11042).
 */
public class GroupMemberParser implements RequestService.Operation {

    /**
     * Posts session, uid, gid and the page; the members come back under "members".
     */
    @Override
    public Bundle execute(Context context, Request request) throws ConnectionException, DataException {
        String url = UrlConfig.getInstance().apiUrl(request.getApiName());

        HashMap<String, String> params = new HashMap<String, String>();
        params.put("session_id", request.getString("session_id"));
        // uid is sent only when positive.
        if (request.getLong("uid") > 0) {
            params.put("uid", request.getLongAsString("uid"));
        }
        params.put("gid", request.getLongAsString("gid"));
        // offset falls back to "0" when negative; a negative len is left out.
        params.put("offset", request.getInt("offset") >= 0 ? request.getIntAsString("offset") : "0");
        if (request.getInt("len") >= 0) {
            params.put("len", request.getIntAsString("len"));
        }

        CachedRequestTask task = new CachedRequestTask(context, url, request);
        task.setMethod(HttpConstants.HttpMethod.POST);
        task.setParameters(params);
        return parseResponse(context, task.execute().body);
    }

    /**
     * The bundle always carries the state code. "members" is added only when the state check
     * passes, total_num is above zero and items is an array.
     */
    private Bundle parseResponse(Context context, String jsonData) throws DataException {
        Bundle result = new Bundle();
        StateCode retCode = null;
        ArrayList<GroupMember> list = null;
        try {
            ApiResponse response = new ApiResponse(jsonData);
            retCode = new StateCode(response.getRetCode());
            if (retCode.isSystemError()) {
                JSONObject data = response.getData();
                if (data != null) {
                    int totalNum = data.optInt("total_num", 0);
                    if (totalNum > 0) {
                        JSONArray jsonArr = data.optJSONArray("items");
                        if (jsonArr != null) {
                            list = parseList(jsonArr);
                        }
                    }
                }
            }
        }
        catch (JSONException e) {
            Logger.warn(e);
            throw new DataException(context.getString(R.string.execption_data_error));
        }
        catch (Exception e) {
            Logger.warn(e);
            throw new DataException(context.getString(R.string.execption_data_error));
        }
        result.putParcelable(ResponseKeys.retCode, retCode);
        if (list != null) {
            result.putParcelableArrayList("members", list);
        }
        return result;
    }

    /**
     * Entries that are null or not objects are skipped.
     */
    private ArrayList<GroupMember> parseList(JSONArray jsonArr) {
        ArrayList<GroupMember> beanList = new ArrayList<GroupMember>(jsonArr.length());
        for (int i = 0; i < jsonArr.length(); i++) {
            JSONObject jsonItem = jsonArr.optJSONObject(i);
            if (jsonItem == null) {
                continue;
            }
            beanList.add(GroupMember.parse(jsonItem));
        }
        return beanList;
    }

}
