/*
 * Fetches a single SegmentProfile for the id sid and returns it in a Bundle. execute posts
 * session_id, an optional uid and sid through CachedRequestTask. parseResponse stores the
 * StateCode under ResponseKeys.retCode and, when the reply carries a data object, parses the whole
 * object into one SegmentProfile under the literal key "segment_profile". Parsing failures are
 * logged and rethrown as DataException.
 */
package com.zendarel.ta.net.entity.action;

import android.content.Context;
import android.os.Bundle;

import com.zendarel.ta.R;
import com.zendarel.ta.lib.log.Logger;
import com.zendarel.ta.net.executor.CachedRequestTask;
import com.zendarel.ta.net.keys.ResponseKeys;
import com.zendarel.ta.net.model.ApiResponse;
import com.zendarel.ta.net.model.StateCode;
import com.zendarel.ta.net.model.item.entity.segment.SegmentProfile;
import com.zendarel.ta.net.urls.UrlConfig;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 事件信息
 *
 */
public class SegmentProfileLoader implements com.zendarel.ta.lib.datadroid.service.RequestService.Operation {

    @Override
    public Bundle execute(Context context, com.zendarel.ta.lib.datadroid.requestmanager.Request request)
            throws com.zendarel.ta.lib.datadroid.exception.ConnectionException, com.zendarel.ta.lib.datadroid.exception.DataException {
        // 连接地址
        String url = UrlConfig.getInstance().apiUrl(request.getApiName());

        HashMap<String, String> params = new HashMap<String, String>();

        params.put("session_id", request.getString("session_id"));

        // uid is included only when positive.
        if (request.getLong("uid") > 0) {
            params.put("uid", request.getLongAsString("uid"));
        }

        // Only sid identifies the target; no eid is sent.
        params.put("sid", request.getLongAsString("sid"));

        CachedRequestTask executor = new CachedRequestTask(context, url, request);
        executor.setMethod(com.zendarel.ta.lib.datadroid.network.HttpConstants.HttpMethod.POST);
        executor.setParameters(params);

        // Network failures from execute() propagate unchanged, because only parsing is wrapped in
        // try.
        return parseResponse(context, executor.execute().body);
    }

    // 解析数据
    private Bundle parseResponse(Context context, String jsonData)
            throws com.zendarel.ta.lib.datadroid.exception.DataException {
        Bundle data = new Bundle();

        SegmentProfile item = null;

        try {
            ApiResponse response = new ApiResponse(jsonData);
            StateCode retCode = new StateCode(response.getRetCode());

            // The profile is parsed only when isSystemError() returns true and a data object
            // exists; otherwise item stays null.
            if (retCode.isSystemError()) {
                JSONObject responseData = response.getData();
                if (responseData != null) {
                    // The entire data object is passed to SegmentProfile.parse, rather than an
                    // "items" array as in the list loaders.
                    item = SegmentProfile.parse(responseData);
                }
            }

            data.putParcelable(ResponseKeys.retCode, retCode);
        } catch (JSONException je) {
            Logger.warn(je);
            throw new com.zendarel.ta.lib.datadroid.exception.DataException(
                    context.getString(R.string.execption_data_error));
        } catch (Exception e) {
            // Any runtime error from SegmentProfile.parse is logged and reported as the same
            // DataException.
            Logger.warn(e);
            throw new com.zendarel.ta.lib.datadroid.exception.DataException(
                    context.getString(R.string.execption_data_error));
        }

        // When no profile was parsed, the key is absent and the caller has only retCode to go on.
        if (item != null) {
            data.putParcelable("segment_profile", item);
        }

        return data;
    }
}
