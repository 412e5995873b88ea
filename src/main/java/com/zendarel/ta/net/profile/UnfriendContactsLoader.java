/*
 * Fetches one page of contacts who are not friends of the user and returns them as a Bundle.
 * execute builds session, optional uid, device and paging parameters and posts them through a
 * CachedRequestTask to the URL UrlConfig maps from the request's API name.
 * parseUnfriendContactsResponse reads the state code. Only when isSystemError() is true and
 * total_num is positive does it pass the items array to parseUnfriendContactsList, which maps each
 * object with Contact.parseUnfriendContact. The Bundle always carries the StateCode and carries
 * "unfriend_contacts" only when a list was built.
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
import com.zendarel.ta.net.model.item.user.Contact;
import com.zendarel.ta.net.urls.UrlConfig;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 获取非好友关系的联系人
 */
public class UnfriendContactsLoader implements com.zendarel.ta.lib.datadroid.service.RequestService.Operation {

    @Override
    public Bundle execute(Context context, Request request)
            throws com.zendarel.ta.lib.datadroid.exception.ConnectionException, com.zendarel.ta.lib.datadroid.exception.DataException {
        // 获得Url路由地址
        String url = UrlConfig.getInstance().apiUrl(request.getApiName());

        HashMap<String, String> params = new HashMap<String, String>();
        // 添加公共参数
        params.put("session_id", request.getString("session_id"));
        // A uid of 0 or below is treated as absent and not sent.
        if (request.getLong("uid") > 0) {
            params.put("uid", request.getLongAsString("uid"));
        }
        // 添加私有参数
        params.put("device_os", request.getString("device_os"));
        // device_os and device_id are always put, taken straight from the Request without checks.
        params.put("device_id", request.getString("device_id"));
        // offset is always present: -3 becomes "0" and 10 stays "10". len is sent only for values
        // of zero or more, so -1 omits it.
        params.put("offset", request.getInt("offset") >= 0 ? request.getIntAsString("offset") : "0");
        if (request.getInt("len") >= 0) {
            params.put("len", request.getIntAsString("len"));
        }

        // 请求API
        CachedRequestTask task = new CachedRequestTask(context, url, request);
        task.setMethod(com.zendarel.ta.lib.datadroid.network.HttpConstants.HttpMethod.POST);
        task.setParameters(params);
        // Errors raised by task.execute() are not caught here and reach the caller unchanged.
        return parseUnfriendContactsResponse(context, task.execute().body);
    }

    /**
     * 解析联系人响应
     */
    private Bundle parseUnfriendContactsResponse(Context context, String jsonData) throws com.zendarel.ta.lib.datadroid.exception.DataException {
        Bundle result = new Bundle();
        StateCode retCode = null;
        ArrayList<Contact> contactList = null;
        try {
            ApiResponse response = new ApiResponse(jsonData);
            retCode = new StateCode(response.getRetCode());
            // The response data is examined only when isSystemError() returns true.
            if (retCode.isSystemError()) {
                JSONObject data = response.getData();
                if (data != null) {
                    int totalNum = data.optInt("total_num", 0);
                    // optInt defaults total_num to 0, so a missing or zero count skips parsing
                    // even if items are present.
                    if (totalNum > 0) {
                        JSONArray jsonArr = data.optJSONArray("items");
                        if (jsonArr != null && jsonArr != JSONObject.NULL) {
                            contactList = parseUnfriendContactsList(jsonArr);
                        }
                    }
                }
            }
        }
        catch (JSONException e) {
            // Any parse failure is logged and replaced by a DataException holding the localized
            // data-error text, so callers never receive a half-filled Bundle.
            Logger.warn(e);
            throw new com.zendarel.ta.lib.datadroid.exception.DataException(context.getString(R.string.execption_data_error));
        }
        catch (Exception e) {
            Logger.warn(e);
            throw new com.zendarel.ta.lib.datadroid.exception.DataException(context.getString(R.string.execption_data_error));
        }
        // retCode is guaranteed non-null here, because its construction either succeeded or threw.
        result.putParcelable(ResponseKeys.retCode, retCode);
        // The key is written only for a built list. That list may be empty when every entry was
        // skipped.
        if (contactList != null) {
            result.putParcelableArrayList("unfriend_contacts", contactList);
        }
        return result;
    }

    /**
     * 解析联系人列表
     */
    private ArrayList<Contact> parseUnfriendContactsList(JSONArray jsonArr) {
        ArrayList<Contact> beanList = null;
        // A null or JSON-null array gives a null result; otherwise the list is presized to the
        // array length.
        if (jsonArr != null && jsonArr != JSONObject.NULL) {
            beanList = new ArrayList<Contact>(jsonArr.length());
            for (int i = 0; i < jsonArr.length(); i++) {
                // Non-object entries come back null from optJSONObject and are skipped, so [ {..},
                // "x" ] yields one Contact.
                JSONObject jsonItem = jsonArr.optJSONObject(i);
                if (jsonItem == null || jsonItem == JSONObject.NULL) {
                    continue;
                }
                // Each object is built by the unfriend variant of the Contact parser and added
                // without a null check.
                Contact bean = Contact.parseUnfriendContact(jsonItem);
                beanList.add(bean);
            }
        }
        return beanList;
    }

}
