package com.zendarel.ta.net.account;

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
 * Binds a Weixin account. It needs weixin_uid, weixin_open_id and weixin_access_token, plus the
 * account password.
 */
public class WeixinBindRequest implements com.zendarel.ta.lib.datadroid.d.d.a_2 {

    @Override
    public Bundle a(Context context, com.zendarel.ta.lib.datadroid.requestmanager.a_2 request)
            throws com.zendarel.ta.lib.datadroid.a.a_2, com.zendarel.ta.lib.datadroid.a.c {

        String url = UrlConfig.getInstance().apiUrl(request.e());
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("session_id", request.m("session_id"));
        // uid is sent only when h("uid") is positive. At zero or below it is omitted, not sent as
        // zero.
        if (request.h("uid") > 0) {
            params.put("uid", request.i("uid"));
        }
        params.put("password", request.m("password"));
        params.put("weixin_uid", request.m("weixin_uid"));
        params.put("weixin_open_id", request.m("weixin_open_id"));
        params.put("weixin_access_token", request.m("weixin_access_token"));

        CachedRequestTask task = new CachedRequestTask(context, url, request);
        task.setMethod(com.zendarel.ta.lib.datadroid.c.b.b_2.POST);
        task.normalizeHeaders(params);
        return parseResponse(context, task.execute().b);
    }

    private Bundle parseResponse(Context context, String response) throws com.zendarel.ta.lib.datadroid.a.c {
        Bundle bundle = new Bundle();
        StateCode code;
        // Every failure while parsing the response is logged and rethrown as c with
        // R.string.execption_data_error, so no partial bundle is returned.
        try {
            ApiResponse apiResponse = new ApiResponse(response);
            code = new StateCode(apiResponse.getRetCode());
        } catch (JSONException e) {
            Logger.warn(e);
            throw new com.zendarel.ta.lib.datadroid.a.c(context.getString(R.string.execption_data_error));
        } catch (Exception e) {
            Logger.warn(e);
            throw new com.zendarel.ta.lib.datadroid.a.c(context.getString(R.string.execption_data_error));
        }
        // The returned bundle carries only the return code under ResponseKeys.retCode.
        bundle.putParcelable(ResponseKeys.retCode, code);
        return bundle;
    }
}
