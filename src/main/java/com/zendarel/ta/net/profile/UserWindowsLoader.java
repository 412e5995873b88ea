/*
 * Fetches one page of user window summaries near a location and returns them as a Bundle. execute
 * assembles session, optional uid, the fields of an optional Location parcelable, entity_top_num
 * and paging values, then posts them through a CachedRequestTask to the URL UrlConfig maps from
 * the request's API name. parseUserWindowsResponse reads the state code, and when isSystemError()
 * is true and total_num is positive it passes the items array to parseUserWindowsList, which maps
 * each object with UserWindowSummary.parse. The Bundle always holds the StateCode and holds
 * "user_windows" only when a list was built.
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
import com.zendarel.ta.net.model.item.lbs.Location;
import com.zendarel.ta.net.model.item.user.UserWindowSummary;
import com.zendarel.ta.net.urls.UrlConfig;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 获取地理位置附近的用户窗口概要列表
 */
public class UserWindowsLoader implements com.zendarel.ta.lib.datadroid.service.RequestService.Operation {

	@Override
    public Bundle execute(Context context, Request request)
            throws com.zendarel.ta.lib.datadroid.exception.ConnectionException, com.zendarel.ta.lib.datadroid.exception.DataException {
        // 获得Url路由地址
        String url = UrlConfig.getInstance().apiUrl(request.getApiName());

        HashMap<String, String> params = new HashMap<String, String>();
        // 添加公共参数
        params.put("session_id", request.getString("session_id"));
        // uid is sent only when positive.
        if (request.getLong("uid") > 0) {
            params.put("uid", request.getLongAsString("uid"));
        }
        // 添加私有参数
		Location location = (Location) request.getParcelable("location");
		// When the Request holds no "location" parcelable, no location keys are sent at all.
		if(location != null) {
			// The coordinates travel as a group: coordinate_type, longitude and latitude are sent
			// only for a positive coordinateType. A location with coordinateType 0 therefore sends
			// no longitude or latitude, even if they are set.
			if (location.coordinateType > 0) {
				params.put("coordinate_type", String.valueOf(location.coordinateType));
				params.put("longitude", String.valueOf(location.longitude));
				params.put("latitude", String.valueOf(location.latitude));
			}
			// Each address part is added on its own, only when non-null; an empty string is still
			// sent.
			if (location.province != null) {
				params.put("province", location.province);
			}
			if (location.city != null) {
				params.put("city", location.city);
			}
			if (location.region != null) {
				params.put("region", location.region);
			}
			if (location.address != null) {
				params.put("address", location.address);
			}
		}
        // entity_top_num is always sent as read, with no range check, unlike offset and len.
        params.put("entity_top_num", request.getIntAsString("entity_top_num"));
        // A negative offset becomes "0" (offset -1 sends "0"). len is added only when zero or
        // above.
        params.put("offset", request.getInt("offset") >= 0 ? request.getIntAsString("offset") : "0");
        if (request.getInt("len") >= 0) {
        	params.put("len", request.getIntAsString("len"));
        }

        // 请求API
        CachedRequestTask task = new CachedRequestTask(context, url, request);
        task.setMethod(com.zendarel.ta.lib.datadroid.network.HttpConstants.HttpMethod.POST);
        task.setParameters(params);
        // The body from task.execute() is parsed directly; errors from the task itself leave
        // execute uncaught.
        return parseUserWindowsResponse(context, task.execute().body);
    }

	/**
	 * 解析用户窗口概要列表响应
	 */
	private Bundle parseUserWindowsResponse(Context context, String jsonData) throws com.zendarel.ta.lib.datadroid.exception.DataException {
		Bundle result = new Bundle();
		StateCode retCode = null;
		ArrayList<UserWindowSummary> userWindowList = null;
		try {
			ApiResponse response = new ApiResponse(jsonData);
			retCode = new StateCode(response.getRetCode());
			// The data block is read only when isSystemError() returns true; otherwise only the
			// state code is returned.
			if(retCode.isSystemError()) {
				JSONObject data = response.getData();
				if(data != null) {
					int totalNum = data.optInt("total_num", 0);
					// total_num defaults to 0 through optInt, so a missing count means no list
					// even if items are present.
					if(totalNum > 0) {
						JSONArray jsonArr = data.optJSONArray("items");
						if(jsonArr != null && jsonArr != JSONObject.NULL) {
							userWindowList = parseUserWindowsList(jsonArr);
						}
					}
				}
			}
		}
		catch (JSONException e) {
			// JSON and all other parse errors are logged and rethrown as DataException with the
			// localized data-error text.
			Logger.warn(e);
			throw new com.zendarel.ta.lib.datadroid.exception.DataException(context.getString(R.string.execption_data_error));
		}
		catch (Exception e) {
			Logger.warn(e);
			throw new com.zendarel.ta.lib.datadroid.exception.DataException(context.getString(R.string.execption_data_error));
		}
		// retCode is always non-null here, because building it either succeeded or threw.
		result.putParcelable(ResponseKeys.retCode, retCode);
		// The key is missing when no list was built. An array whose entries were all skipped still
		// gives an empty list under it.
		if (userWindowList != null) {
			result.putParcelableArrayList("user_windows", userWindowList);
		}
		return result;
	}

	/**
	 * 解析用户窗口概要列表
	 */
	private ArrayList<UserWindowSummary> parseUserWindowsList(JSONArray jsonArr) {
		ArrayList<UserWindowSummary> beanList = null;
		// Null comes back only for a null or JSON-null array; otherwise the list is presized to
		// the array length.
		if(jsonArr != null && jsonArr != JSONObject.NULL) {
	        beanList = new ArrayList<UserWindowSummary>(jsonArr.length());
	        for (int i = 0; i < jsonArr.length(); i++) {
	            // Entries that are not JSON objects come back null from optJSONObject and are
	            // skipped, so the list can be shorter than the array.
	            JSONObject jsonItem = jsonArr.optJSONObject(i);
	            if (jsonItem == null || jsonItem == JSONObject.NULL) {
	                continue;
	            }
	            // Each summary from UserWindowSummary.parse is added as returned, without a null
	            // check.
	            UserWindowSummary bean = UserWindowSummary.parse(jsonItem);
	            beanList.add(bean);
	        }
		}
        return beanList;
	}
	
}
