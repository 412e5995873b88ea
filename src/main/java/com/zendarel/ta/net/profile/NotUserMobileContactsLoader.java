/*
 * Fetches one page of phone contacts that are not registered users and returns it as a Bundle.
 * execute gathers session, optional uid, device and paging parameters and posts them through a
 * CachedRequestTask to the URL UrlConfig gives for the request's API name.
 * parseNotUserMobileContactsResponse reads the state code, and only for an isSystemError() code
 * with positive total_num does it hand the items array to parseNotUserMobileContactsList. That
 * method builds each Contact with Contact.parseNotUserMobileContact. The Bundle always holds the
 * StateCode and holds "not_user_mobile_contacts" only when a list exists.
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
 * 获取非注册用户的本地通讯录手机联系人
 */
public class NotUserMobileContactsLoader implements com.zendarel.ta.lib.datadroid.service.RequestService.Operation {

	@Override
    public Bundle execute(Context context, Request request)
            throws com.zendarel.ta.lib.datadroid.exception.ConnectionException, com.zendarel.ta.lib.datadroid.exception.DataException {
        // 获得Url路由地址
        String url = UrlConfig.getInstance().apiUrl(request.getApiName());

        HashMap<String, String> params = new HashMap<String, String>();
        // 添加公共参数
        params.put("session_id", request.getString("session_id"));
        // uid goes out only when positive; 0 or a negative value drops the key.
        if (request.getLong("uid") > 0) {
            params.put("uid", request.getLongAsString("uid"));
        }
        // 添加私有参数
        params.put("device_os", request.getString("device_os"));
        // device_os and device_id are put exactly as read from the Request, with no presence or
        // range check, unlike uid and len.
        params.put("device_id", request.getString("device_id"));
        // A negative offset is sent as "0" (offset -1 sends "0"). len is added only when zero or
        // above, so a negative len leaves the server to choose the page size.
        params.put("offset", request.getInt("offset") >= 0 ? request.getIntAsString("offset") : "0");
        if (request.getInt("len") >= 0) {
            params.put("len", request.getIntAsString("len"));
        }

        // 请求API
        CachedRequestTask task = new CachedRequestTask(context, url, request);
        task.setMethod(com.zendarel.ta.lib.datadroid.network.HttpConstants.HttpMethod.POST);
        task.setParameters(params);
        // The body from task.execute() goes straight to the parser; errors from the task itself
        // are not caught here.
        return parseNotUserMobileContactsResponse(context, task.execute().body);
    }

	/**
	 * 解析通讯录联系人响应
	 */
	private Bundle parseNotUserMobileContactsResponse(Context context, String jsonData) throws com.zendarel.ta.lib.datadroid.exception.DataException {
		Bundle result = new Bundle();
		StateCode retCode = null;
		ArrayList<Contact> contactList = null;
		try {
			ApiResponse response = new ApiResponse(jsonData);
			retCode = new StateCode(response.getRetCode());
			// Items are looked at only when isSystemError() returns true; any other code returns a
			// Bundle with the state code alone.
			if(retCode.isSystemError()) {
				JSONObject data = response.getData();
				if(data != null) {
					int totalNum = data.optInt("total_num", 0);
					// A missing total_num counts as 0, so the items array is ignored unless
					// total_num is at least 1.
					if(totalNum > 0) {
						JSONArray jsonArr = data.optJSONArray("items");
						if(jsonArr != null && jsonArr != JSONObject.NULL) {
							contactList = parseNotUserMobileContactsList(jsonArr);
						}
					}
				}
			}
		}
		catch (JSONException e) {
			// Every parse failure, JSON or otherwise, is logged and turned into a DataException
			// carrying the localized data-error text.
			Logger.warn(e);
			throw new com.zendarel.ta.lib.datadroid.exception.DataException(context.getString(R.string.execption_data_error));
		}
		catch (Exception e) {
			Logger.warn(e);
			throw new com.zendarel.ta.lib.datadroid.exception.DataException(context.getString(R.string.execption_data_error));
		}
		// retCode cannot be null here, since any failure to build it already threw.
		result.putParcelable(ResponseKeys.retCode, retCode);
		// No key is written when no list was built, while an array with only skipped entries still
		// gives an empty list.
		if (contactList != null) {
			result.putParcelableArrayList("not_user_mobile_contacts", contactList);
		}
		return result;
	}

	/**
	 * 解析联系人列表
	 */
	private ArrayList<Contact> parseNotUserMobileContactsList(JSONArray jsonArr) {
		ArrayList<Contact> beanList = null;
		// Null is returned only for a null or JSON-null array.
		if(jsonArr != null && jsonArr != JSONObject.NULL) {
	        beanList = new ArrayList<Contact>(jsonArr.length());
	        for (int i = 0; i < jsonArr.length(); i++) {
	            // Entries that are not JSON objects come back null from optJSONObject and are
	            // skipped, so the list can be shorter than the array.
	            JSONObject jsonItem = jsonArr.optJSONObject(i);
	            if (jsonItem == null || jsonItem == JSONObject.NULL) {
	                continue;
	            }
	            // Each object is mapped by the not-user-mobile variant of the Contact parser and
	            // added without a null check.
	            Contact bean = Contact.parseNotUserMobileContact(jsonItem);
	            beanList.add(bean);
	        }
		}
        return beanList;
	}
	
}
