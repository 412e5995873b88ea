/*
 * Fetches a user's basic profile and returns it as a Bundle. execute posts session_id plus cuid
 * and uid, each only when positive, through a CachedRequestTask to the URL that UrlConfig resolves
 * from the API name. parseUserProfileResponse turns the data object into a UserProfile only when
 * the state code's isSystemError() is true. The Bundle always carries the StateCode under
 * ResponseKeys.retCode, and carries "user_profile" only when a profile was parsed.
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
import com.zendarel.ta.net.model.item.user.UserProfile;
import com.zendarel.ta.net.urls.UrlConfig;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 获取用户基本资料
 */
public class UserProfileLoader implements com.zendarel.ta.lib.datadroid.service.RequestService.Operation {

	@Override
    public Bundle execute(Context context, Request request)
            throws com.zendarel.ta.lib.datadroid.exception.ConnectionException, com.zendarel.ta.lib.datadroid.exception.DataException {
        // 获得Url路由地址
        String url = UrlConfig.getInstance().apiUrl(request.getApiName());

        HashMap<String, String> params = new HashMap<String, String>();
        // 添加公共参数
        params.put("session_id", request.getString("session_id"));
        // cuid and uid are tested independently, so either, both or neither may be sent; a value
        // of 0 or below counts as absent.
        if (request.getLong("cuid") > 0) {
            params.put("cuid", request.getLongAsString("cuid"));
        }
        if (request.getLong("uid") > 0) {
            params.put("uid", request.getLongAsString("uid"));
        }

        // 请求API
        CachedRequestTask task = new CachedRequestTask(context, url, request);
        // The request goes out as POST, and failures inside task.execute() are left to the caller.
        task.setMethod(com.zendarel.ta.lib.datadroid.network.HttpConstants.HttpMethod.POST);
        task.setParameters(params);
        return parseUserProfileResponse(context, task.execute().body);
    }

	/**
	 * 解析用户基本资料响应
	 */
	private Bundle parseUserProfileResponse(Context context, String jsonData) throws com.zendarel.ta.lib.datadroid.exception.DataException {
		Bundle result = new Bundle();
		StateCode retCode = null;
		UserProfile profile = null;
		try {
			ApiResponse response = new ApiResponse(jsonData);
			retCode = new StateCode(response.getRetCode());
			// Only an isSystemError() code leads to parsing the data object.
			if(retCode.isSystemError()) {
				JSONObject data = response.getData();
				// A missing data object leaves profile null, and the "user_profile" key is then
				// not set.
				if(data != null) {
					profile = UserProfile.parse(data);
				}
			}
		}
		catch (JSONException e) {
			// Any parse failure is logged and converted into a DataException holding the localized
			// data-error message.
			Logger.warn(e);
			throw new com.zendarel.ta.lib.datadroid.exception.DataException(context.getString(R.string.execption_data_error));
		}
		catch (Exception e) {
			Logger.warn(e);
			throw new com.zendarel.ta.lib.datadroid.exception.DataException(context.getString(R.string.execption_data_error));
		}
		// retCode is non-null here, because its construction either succeeded or already threw.
		result.putParcelable(ResponseKeys.retCode, retCode);
		if (profile != null) {
			result.putParcelable("user_profile", profile);
		}
		return result;
	}

}
