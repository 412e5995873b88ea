/*
 * Looks up the relationship state between the current user and another user and returns it as a
 * Bundle. execute posts session_id, an optional uid and friend_uid through a CachedRequestTask to
 * the URL UrlConfig maps from the API name. parseRelationshipResponse parses the data object into
 * a Relationship only when the state code's isSystemError() is true. The Bundle always holds the
 * StateCode under ResponseKeys.retCode, and holds "relationship" only when a data object was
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
import com.zendarel.ta.net.model.item.user.Relationship;
import com.zendarel.ta.net.urls.UrlConfig;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 获取用户关系状态
 */
public class RelationshipLoader implements com.zendarel.ta.lib.datadroid.service.RequestService.Operation {

	@Override
    public Bundle execute(Context context, Request request)
            throws com.zendarel.ta.lib.datadroid.exception.ConnectionException, com.zendarel.ta.lib.datadroid.exception.DataException {
        // 获得Url路由地址
        String url = UrlConfig.getInstance().apiUrl(request.getApiName());

        HashMap<String, String> params = new HashMap<String, String>();
        // 添加公共参数
        params.put("session_id", request.getString("session_id"));
        // uid is included only when positive.
        if (request.getLong("uid") > 0) {
            params.put("uid", request.getLongAsString("uid"));
        }
        // 添加私有参数
        params.put("friend_uid", request.getLongAsString("friend_uid"));

        // 请求API
        CachedRequestTask task = new CachedRequestTask(context, url, request);
        // friend_uid, unlike uid, is sent unconditionally, so a zero or negative id still goes
        // out. The request is then made as POST.
        task.setMethod(com.zendarel.ta.lib.datadroid.network.HttpConstants.HttpMethod.POST);
        task.setParameters(params);
        return parseRelationshipResponse(context, task.execute().body);
    }

	/**
	 * 解析用户关系状态响应
	 */
	private Bundle parseRelationshipResponse(Context context, String jsonData) throws com.zendarel.ta.lib.datadroid.exception.DataException {
		Bundle result = new Bundle();
		StateCode retCode = null;
		Relationship relation = null;
		try {
			ApiResponse response = new ApiResponse(jsonData);
			retCode = new StateCode(response.getRetCode());
			// The data object is parsed only when isSystemError() returns true.
			if(retCode.isSystemError()) {
				JSONObject data = response.getData();
				// A response without a data object leaves relation null, and the "relationship"
				// key is then absent.
				if(data != null) {
					relation = Relationship.parse(data);
				}
			}
		}
		catch (JSONException e) {
			// All parse failures are logged and rethrown as DataException with the localized
			// data-error message.
			Logger.warn(e);
			throw new com.zendarel.ta.lib.datadroid.exception.DataException(context.getString(R.string.execption_data_error));
		}
		catch (Exception e) {
			Logger.warn(e);
			throw new com.zendarel.ta.lib.datadroid.exception.DataException(context.getString(R.string.execption_data_error));
		}
		// retCode is always set at this point, because a failure to build it throws before
		// reaching here.
		result.putParcelable(ResponseKeys.retCode, retCode);
		if (relation != null) {
			result.putParcelable("relationship", relation);
		}
		return result;
	}

}
