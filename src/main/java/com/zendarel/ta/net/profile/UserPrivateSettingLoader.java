/*
 * Fetches a user's privacy settings and returns them as a Bundle. execute posts session_id plus
 * cuid and uid, each only when positive, through a CachedRequestTask to the URL UrlConfig maps
 * from the request's API name. parseUserPrivateSettingResponse builds a UserPrivateSetting from
 * the data object only when the state code's isSystemError() is true. The Bundle always holds the
 * StateCode under ResponseKeys.retCode, and holds "user_private_setting" only when a setting was
 * parsed.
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
import com.zendarel.ta.net.model.item.user.UserPrivateSetting;
import com.zendarel.ta.net.urls.UrlConfig;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 获取用户隐私设置
 */
public class UserPrivateSettingLoader implements com.zendarel.ta.lib.datadroid.service.RequestService.Operation {

	@Override
    public Bundle execute(Context context, Request request)
            throws com.zendarel.ta.lib.datadroid.exception.ConnectionException, com.zendarel.ta.lib.datadroid.exception.DataException {
        // 获得Url路由地址
        String url = UrlConfig.getInstance().apiUrl(request.getApiName());

        HashMap<String, String> params = new HashMap<String, String>();
        // 添加公共参数
        params.put("session_id", request.getString("session_id"));
        // cuid and uid are each optional and checked separately: cuid 0 with uid 42 sends only
        // uid.
        if (request.getLong("cuid") > 0) {
            params.put("cuid", request.getLongAsString("cuid"));
        }
        if (request.getLong("uid") > 0) {
            params.put("uid", request.getLongAsString("uid"));
        }

        // 请求API
        CachedRequestTask task = new CachedRequestTask(context, url, request);
        // The call is a POST, and errors from task.execute() are not caught in this method.
        task.setMethod(com.zendarel.ta.lib.datadroid.network.HttpConstants.HttpMethod.POST);
        task.setParameters(params);
        return parseUserPrivateSettingResponse(context, task.execute().body);
    }

	/**
	 * 解析用户隐私设置响应
	 */
	private Bundle parseUserPrivateSettingResponse(Context context, String jsonData) throws com.zendarel.ta.lib.datadroid.exception.DataException {
		Bundle result = new Bundle();
		StateCode retCode = null;
		UserPrivateSetting privateSetting = null;
		try {
			ApiResponse response = new ApiResponse(jsonData);
			retCode = new StateCode(response.getRetCode());
			// The data object is parsed only when isSystemError() returns true.
			if(retCode.isSystemError()) {
				JSONObject data = response.getData();
				// A response without a data object leaves privateSetting null, so its key is not
				// written.
				if(data != null) {
					privateSetting = UserPrivateSetting.parse(data);
				}
			}
		}
		catch (JSONException e) {
			// Every parse failure is logged and rethrown as DataException with the localized
			// data-error text.
			Logger.warn(e);
			throw new com.zendarel.ta.lib.datadroid.exception.DataException(context.getString(R.string.execption_data_error));
		}
		catch (Exception e) {
			Logger.warn(e);
			throw new com.zendarel.ta.lib.datadroid.exception.DataException(context.getString(R.string.execption_data_error));
		}
		// retCode is always set here, because failing to construct it throws before this point.
		result.putParcelable(ResponseKeys.retCode, retCode);
		if (privateSetting != null) {
			result.putParcelable("user_private_setting", privateSetting);
		}
		return result;
	}

}
