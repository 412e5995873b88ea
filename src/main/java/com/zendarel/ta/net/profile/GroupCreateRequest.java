/*
 * Creates a group by sending a multipart POST with the session, an optional uid, the group name,
 * an optional list of member ids and an optional avatar file. It returns a Bundle with the reply's
 * StateCode and, when present, the new group id. execute wraps each value in a MultipartPart and
 * runs CachedRequestTask.executeMultipart. parseResponse then reads the state code and gid,
 * turning any failure into a DataException.
 */
package com.zendarel.ta.net.profile;

import android.content.Context;
import android.os.Bundle;

import com.zendarel.ta.R;
import com.zendarel.ta.lib.log.Logger;
import com.zendarel.ta.net.urls.UrlConfig;
import com.zendarel.ta.net.keys.ResponseKeys;
import com.zendarel.ta.net.executor.CachedRequestTask;
import com.zendarel.ta.net.model.ApiResponse;
import com.zendarel.ta.net.model.StateCode;
import com.zendarel.ta.net.model.item.base.Attachment;

import java.util.Arrays;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class GroupCreateRequest implements com.zendarel.ta.lib.datadroid.service.RequestService.Operation {

	@Override
	public Bundle execute(Context context, com.zendarel.ta.lib.datadroid.requestmanager.Request request)
			throws com.zendarel.ta.lib.datadroid.exception.ConnectionException, com.zendarel.ta.lib.datadroid.exception.DataException {
		String url = UrlConfig.getInstance().apiUrl(request.getApiName());
		// Values are wrapped in MultipartPart as setMultipartParams takes this map type, not
		// plain strings.
		HashMap<String, com.zendarel.ta.lib.datadroid.network.HttpConstants.MultipartPart> params = new HashMap<String, com.zendarel.ta.lib.datadroid.network.HttpConstants.MultipartPart>();
		params.put("session_id", new com.zendarel.ta.lib.datadroid.network.HttpConstants.MultipartPart(request.getString("session_id")));
		// uid is added only when positive, matching the plain form requests.
		if (request.getLong("uid") > 0) {
			params.put("uid", new com.zendarel.ta.lib.datadroid.network.HttpConstants.MultipartPart(request.getLongAsString("uid")));
		}
		params.put("gname", new com.zendarel.ta.lib.datadroid.network.HttpConstants.MultipartPart(request.getString("gname")));
        long[] guids = request.getLongArray("guids");
        // guids is left out entirely when the array is null or empty.
        if(guids != null && guids.length > 0){
            String guidsStr = Arrays.toString(request.getLongArray("guids"));
            // Arrays.toString gives, for example, "[3, 7]"; dropping the first and last characters
            // yields "3, 7", a list separated by a comma and a space.
            guidsStr = guidsStr.substring(1, guidsStr.length() - 1);
            params.put("guids", new com.zendarel.ta.lib.datadroid.network.HttpConstants.MultipartPart(guidsStr));
        }
		Attachment attachment = (Attachment) request.getParcelable("gavatar");
		// The avatar part is added only when both the file name and the file data are non-empty;
		// otherwise the group is created without gavatar.
		if (attachment != null && attachment.fileName != null
				&& attachment.fileName.length() > 0
				&& attachment.fileData != null && attachment.fileData.length > 0) {
			params.put("gavatar", new com.zendarel.ta.lib.datadroid.network.HttpConstants.MultipartPart(attachment.fileData,
					attachment.fileName));
		}
		CachedRequestTask task = new CachedRequestTask(context, url, request);
		task.setMethod(com.zendarel.ta.lib.datadroid.network.HttpConstants.HttpMethod.POST);
		// The multipart map is paired with executeMultipart, unlike the setParameters and execute
		// pair used by the plain form requests.
		task.setMultipartParams(params);
		String response = task.executeMultipart().body;
		return parseResponse(context, response);
	}

	private Bundle parseResponse(Context context, String response)
			throws com.zendarel.ta.lib.datadroid.exception.DataException {
		Bundle result = new Bundle();
        // -1 means no group id. It is declared before the try block and keeps that value unless
        // the reply supplies an id.
        long group_id = -1;
		try {
			ApiResponse resp = new ApiResponse(response);
			StateCode stateCode = new StateCode(resp.getRetCode());
            // gid is looked for only when isSystemError returns true and the reply has a data
            // object.
            if(stateCode.isSystemError()) {
                JSONObject data = resp.getData();
                if (data != null) {
                    // optLong returns -1 when gid is absent or cannot be read as a number.
                    group_id = data.optLong("gid", -1);
                }
            }
			result.putParcelable(ResponseKeys.retCode, stateCode);
            // gid is put only when positive, so callers must check for the key; Bundle.getLong
            // returns 0 for a missing key.
            if(group_id > 0) {
                result.putLong("gid", group_id);
            }
		} catch (JSONException e) {
			Logger.warn(e);
			throw new com.zendarel.ta.lib.datadroid.exception.DataException(
					context.getString(R.string.execption_data_error));
		} catch (Exception e) {
			Logger.warn(e);
			throw new com.zendarel.ta.lib.datadroid.exception.DataException(
					context.getString(R.string.execption_data_error));
		}

		return result;
	}
}
