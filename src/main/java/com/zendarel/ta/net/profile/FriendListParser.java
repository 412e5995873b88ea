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
import com.zendarel.ta.net.model.item.user.Friend;
import com.zendarel.ta.net.urls.UrlConfig;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Loads the user's friends (request 11015), optionally only those changed after latest_time.
 */
public class FriendListParser implements RequestService.Operation {

    /**
     * Posts session, uid, latest_time and the page; the friends come back under "friends".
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
        // latest_time is sent only when positive; 0 asks for the whole list.
        if (request.getLong("latest_time") > 0) {
            params.put("latest_time", request.getLongAsString("latest_time"));
        }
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
     * The bundle always carries the state code. "friends" is added only when the state check
     * passes, total_num is above zero and items is an array.
     */
    private Bundle parseResponse(Context context, String jsonData) throws DataException {
        Bundle result = new Bundle();
        StateCode retCode = null;
        ArrayList<Friend> list = null;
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
            result.putParcelableArrayList("friends", list);
        }
        return result;
    }

    /**
     * Entries that are null or not objects are skipped.
     */
    private ArrayList<Friend> parseList(JSONArray jsonArr) {
        ArrayList<Friend> beanList = new ArrayList<Friend>(jsonArr.length());
        for (int i = 0; i < jsonArr.length(); i++) {
            JSONObject jsonItem = jsonArr.optJSONObject(i);
            if (jsonItem == null) {
                continue;
            }
            beanList.add(Friend.parse(jsonItem));
        }
        return beanList;
    }

}
