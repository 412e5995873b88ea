/*
 * Fetches one page of the new-friends list and returns it as a Bundle. execute builds POST
 * parameters from the Request and sends them through a CachedRequestTask to the URL that UrlConfig
 * maps from the request's API name, then passes the response body to parseNewFriendsResponse. That
 * method reads the state code. When isSystemError() returns true and data.total_num is above zero,
 * it hands the items array to parseNewFriendsList, which turns each JSON object into a Friend. The
 * returned Bundle always holds the StateCode under ResponseKeys.retCode, and holds the list under
 * "new_friends" only when one was built.
 */
package com.zendarel.ta.net.profile;

import android.content.Context;
import android.os.Bundle;

import com.zendarel.ta.R;
import com.zendarel.ta.lib.datadroid.requestmanager.Request;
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
 * 获取新朋友列表
 */
public class NewFriendsLoader implements com.zendarel.ta.lib.datadroid.service.RequestService.Operation {

    @Override
    public Bundle execute(Context context, Request request)
            throws com.zendarel.ta.lib.datadroid.exception.ConnectionException, com.zendarel.ta.lib.datadroid.exception.DataException {
        // 获得Url路由地址
        String url = UrlConfig.getInstance().apiUrl(request.getApiName());

        HashMap<String, String> params = new HashMap<String, String>();
        // 添加公共参数
        params.put("session_id", request.getString("session_id"));
        // uid is sent only when positive, so a uid of 0 or below leaves the key out of the request
        // entirely.
        if (request.getLong("uid") > 0) {
            params.put("uid", request.getLongAsString("uid"));
        }
        // 添加私有参数
        params.put("offset", request.getInt("offset") >= 0 ? request.getIntAsString("offset") : "0");
        // offset is always sent, with a negative value replaced by "0" (offset -5 sends "0",
        // offset 20 sends "20"). len is sent only when it is zero or above, so len -1 omits the
        // key.
        if (request.getInt("len") >= 0) {
            params.put("len", request.getIntAsString("len"));
        }

        // 请求API
        CachedRequestTask task = new CachedRequestTask(context, url, request);
        // Nothing here catches errors from task.execute(), so they leave execute exactly as
        // thrown, and the parser only ever sees a body the task returned.
        task.setMethod(com.zendarel.ta.lib.datadroid.network.HttpConstants.HttpMethod.POST);
        task.setParameters(params);
        return parseNewFriendsResponse(context, task.execute().body);
    }

    /**
     * 解析新朋友列表响应
     */
    private Bundle parseNewFriendsResponse(Context context, String jsonData) throws com.zendarel.ta.lib.datadroid.exception.DataException {
        Bundle result = new Bundle();
        // retCode is always non-null by the time the Bundle is filled, because any failure before
        // or during building the StateCode ends in a DataException.
        StateCode retCode = null;
        ArrayList<Friend> newFriendList = null;
        try {
            ApiResponse response = new ApiResponse(jsonData);
            retCode = new StateCode(response.getRetCode());
            // The data block is read only when isSystemError() returns true; otherwise the Bundle
            // carries just the state code.
            if (retCode.isSystemError()) {
                JSONObject data = response.getData();
                if (data != null) {
                    int totalNum = data.optInt("total_num", 0);
                    // optInt falls back to 0, so a missing or non-positive total_num skips the
                    // items array even when one is present: total_num 0 with three items yields no
                    // list.
                    if (totalNum > 0) {
                        JSONArray jsonArr = data.optJSONArray("items");
                        if (jsonArr != null && jsonArr != JSONObject.NULL) {
                            newFriendList = parseNewFriendsList(jsonArr);
                        }
                    }
                }
            }
        }
        catch (JSONException e) {
            // JSON and all other parse failures are logged and rethrown as DataException with the
            // localized data-error message, and no partial result is returned.
            Logger.warn(e);
            throw new com.zendarel.ta.lib.datadroid.exception.DataException(context.getString(R.string.execption_data_error));
        }
        catch (Exception e) {
            Logger.warn(e);
            throw new com.zendarel.ta.lib.datadroid.exception.DataException(context.getString(R.string.execption_data_error));
        }
        result.putParcelable(ResponseKeys.retCode, retCode);
        // If no list was built, the key is absent. An items array whose entries are all skipped
        // still produces an empty list under the key.
        if (newFriendList != null) {
            result.putParcelableArrayList("new_friends", newFriendList);
        }
        return result;
    }

    /**
     * 解析新朋友列表
     */
    private ArrayList<Friend> parseNewFriendsList(JSONArray jsonArr) {
        ArrayList<Friend> beanList = null;
        // Returns null only for a null or JSON-null array; otherwise the list is presized to the
        // array length.
        if (jsonArr != null && jsonArr != JSONObject.NULL) {
            beanList = new ArrayList<Friend>(jsonArr.length());
            for (int i = 0; i < jsonArr.length(); i++) {
                // optJSONObject yields null for entries that are not objects, so [ {..}, 5, {..} ]
                // produces two Friends.
                JSONObject jsonItem = jsonArr.optJSONObject(i);
                if (jsonItem == null || jsonItem == JSONObject.NULL) {
                    continue;
                }
                // Whatever Friend.parse returns is added as is, with no null check.
                Friend bean = Friend.parse(jsonItem);
                beanList.add(bean);
            }
        }
        return beanList;
    }

}
