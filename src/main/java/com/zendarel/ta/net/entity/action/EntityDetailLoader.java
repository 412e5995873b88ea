package com.zendarel.ta.net.entity.action;

import android.content.Context;
import android.os.Bundle;

import com.zendarel.ta.R;
import com.zendarel.ta.lib.log.Logger;
import com.zendarel.ta.net.executor.CachedRequestTask;
import com.zendarel.ta.net.keys.ResponseKeys;
import com.zendarel.ta.net.model.ApiResponse;
import com.zendarel.ta.net.model.StateCode;
import com.zendarel.ta.net.urls.UrlConfig;

import java.util.HashMap;

import org.json.JSONException;

/**
 * 提交事件请求，只返回状态码
 *
 */
public class EntityDetailLoader implements com.zendarel.ta.lib.datadroid.d.d.a_2 {

    /**
     * Posts session_id, eid and sid, and returns a bundle holding only the parsed state code under
     * ResponseKeys.retCode. No response data is read.
     */
    @Override
    public Bundle a(Context context, com.zendarel.ta.lib.datadroid.requestmanager.a_2 request)
            throws com.zendarel.ta.lib.datadroid.a.a_2, com.zendarel.ta.lib.datadroid.a.c {
        // 连接地址
        String url = UrlConfig.getInstance().apiUrl(request.e());

        HashMap<String, String> params = new HashMap<String, String>();

        params.put("session_id", request.m("session_id"));

        // uid is added only for a positive value. Zero or less leaves the key out rather than
        // sending it.
        if (request.h("uid") > 0) {
            params.put("uid", request.i("uid"));
        }

        params.put("eid", request.i("eid"));

        params.put("sid", request.i("sid"));

        CachedRequestTask executor = new CachedRequestTask(context, url, request);
        executor.setMethod(com.zendarel.ta.lib.datadroid.c.b.b_2.POST);
        executor.normalizeHeaders(params);

        return parseResponse(context, executor.execute().b);
    }

    // 解析数据
    private Bundle parseResponse(Context context, String jsonData)
            throws com.zendarel.ta.lib.datadroid.a.c {
        Bundle data = new Bundle();

        try {
            ApiResponse response = new ApiResponse(jsonData);
            StateCode retCode = new StateCode(response.getRetCode());

            data.putParcelable(ResponseKeys.retCode, retCode);
        } catch (JSONException je) {
            Logger.warn(je);
            throw new com.zendarel.ta.lib.datadroid.a.c(
                    context.getString(R.string.execption_data_error));
        } catch (Exception e) {
            Logger.warn(e);
            throw new com.zendarel.ta.lib.datadroid.a.c(
                    context.getString(R.string.execption_data_error));
        }

        return data;
    }
}
