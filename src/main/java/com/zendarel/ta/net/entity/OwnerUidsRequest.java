package com.zendarel.ta.net.entity;

import android.content.Context;
import android.os.Bundle;

import com.zendarel.ta.R;
import com.zendarel.ta.lib.datadroid.exception.c;
import com.zendarel.ta.lib.datadroid.c.b;
import com.zendarel.ta.lib.datadroid.requestmanager.Request;
import com.zendarel.ta.lib.log.Logger;
import com.zendarel.ta.net.executor.CachedRequestTask;
import com.zendarel.ta.net.keys.ResponseKeys;
import com.zendarel.ta.net.model.ApiResponse;
import com.zendarel.ta.net.model.StateCode;
import com.zendarel.ta.net.urls.UrlConfig;

import java.util.Arrays;
import java.util.HashMap;

import org.json.JSONException;

/**
 * 提交足迹的主人UID列表
 */
public class OwnerUidsRequest implements com.zendarel.ta.lib.datadroid.d.d.a_2 {

    /**
     * Sends the session, an optional uid, the eid and the owner uid list as one POST, and returns
     * only the StateCode.
     */
    @Override
    public Bundle a(Context context, Request request) throws com.zendarel.ta.lib.datadroid.a.a_2, c {
        String apiUrl = UrlConfig.getInstance().apiUrl(request.e());
        HashMap<String, String> params = new HashMap<String, String>();

        params.put("session_id", request.m("session_id"));
        // The uid is sent only when it is positive.
        if (request.h("uid")>0) {
            params.put("uid", request.i("uid"));
        }
        params.put("eid", request.i("eid"));
        // Arrays.toString turns {3, 7} into "[3, 7]", so after trimming the server gets "3, 7"
        // with comma-space separators; an empty array becomes "".
        String uids = Arrays.toString(request.j("owner_uids"));
        // 去掉 Arrays.toString 结果两端的方括号
        params.put("owner_uids", uids.substring(1,uids.length()-1));

        CachedRequestTask requestTask = new CachedRequestTask(context, apiUrl, request);
        requestTask.setMethod(b.b_2.POST);
        requestTask.normalizeHeaders(params);

        return parseResponse(context, requestTask.execute().b);
    }

    /**
     * Both catch branches end in the same c exception, so callers see one error type for any bad
     * response.
     */
    private Bundle parseResponse(Context context, String responseContent) throws c {
        Bundle data = new Bundle();

        StateCode stateCode;
        try {
            ApiResponse apiResponse = new ApiResponse(responseContent);
            stateCode = new StateCode(apiResponse.getState());
        } catch (JSONException e) {
            Logger.warn(e);
            throw new c(context.getString(R.string.execption_data_error));
        } catch (Exception e) {
            Logger.warn(e);
            throw new c(context.getString(R.string.execption_data_error));
        }
        data.putParcelable(ResponseKeys.K_STATE_CODE, stateCode);

        return data;
    }
}
