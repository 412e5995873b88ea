/*
 * execute() records the mobile number in an instance field, sends it as the only POST parameter
 * through a CachedRequestTask, and hands the raw reply to parseSessionResult(). The parser pairs
 * the response's session id with that stored number to form the returned Session. Unlike the
 * register actions in this package, this action sends no multipart form and records no analytics
 * event. Any parsing failure is logged and rethrown as DataException.
 */
package com.zendarel.ta.net.account;

import android.content.Context;
import android.os.Bundle;

import com.zendarel.ta.R;
import com.zendarel.ta.lib.log.Logger;
import com.zendarel.ta.net.keys.ResponseKeys;
import com.zendarel.ta.net.model.ApiResponse;
import com.zendarel.ta.net.model.Session;
import com.zendarel.ta.net.model.StateCode;
import com.zendarel.ta.net.executor.CachedRequestTask;
import com.zendarel.ta.net.urls.UrlConfig;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Requests an SMS code for a mobile number, which is sent as a parameter on a POST, and returns the
 * state code, a Session and an optional timeout.
 */
public class SendSmsCodeAction implements com.zendarel.ta.lib.datadroid.service.RequestService.Operation {
    /**
     * Set in execute() and read by parseSessionResult to build the Session, so it must be assigned
     * before parsing.
     */
    private String mobile;

    @Override
    public Bundle execute(Context context, com.zendarel.ta.lib.datadroid.requestmanager.Request request)
            throws com.zendarel.ta.lib.datadroid.exception.ConnectionException, com.zendarel.ta.lib.datadroid.exception.DataException {
        // 路径
        String url = UrlConfig.getInstance().apiUrl(request.getApiName());
        // Parameters
        HashMap<String, String> params = new HashMap<String, String>();
        mobile = request.getString("mobile");
        params.put("mobile", mobile);
        // 设置参数
        CachedRequestTask task = new CachedRequestTask(context, url, request);
        task.setMethod(com.zendarel.ta.lib.datadroid.network.HttpConstants.HttpMethod.POST);
        task.setParameters(params);

        // The task returns the reply directly, so parsing follows in the same call. Exceptions
        // from the task are not caught here.
        com.zendarel.ta.lib.datadroid.network.HttpConstants.ApiResult responseBody = task.execute();
        // 解析响应结果
        return parseSessionResult(context, responseBody.body);
    }

    private Bundle parseSessionResult(Context context, String responseBody) throws com.zendarel.ta.lib.datadroid.exception.DataException {

        StateCode retCode;
        int timeout = -1;
        // 结果Bundle
        Bundle resultBundle = new Bundle();
        Session resultSession = null;
        try {
            ApiResponse apiResponse = new ApiResponse(responseBody);
            String sessionId = apiResponse.getSessionId();
            // The Session is built before the state code is checked, so it is returned for every
            // code, not only successful ones.
            resultSession = new Session(sessionId, mobile, -1);
            retCode = new StateCode(apiResponse.getRetCode());

            // timeout is read only when isSystemError() returns true. Otherwise it stays -1 and is
            // not stored.
            if (retCode.isSystemError()) {
                JSONObject data = apiResponse.getData();
                if (data != null) {
                    timeout = data.optInt("timeout", -1);
                }
            }
        } catch (JSONException e) {
            Logger.warn(e);
            throw new com.zendarel.ta.lib.datadroid.exception.DataException(context.getString(R.string.execption_data_error));
        } catch (Exception e) {
            // Runtime failures, including any from building the Session, are converted to the same
            // DataException.
            Logger.warn(e);
            throw new com.zendarel.ta.lib.datadroid.exception.DataException(context.getString(R.string.execption_data_error));
        }
        // 将数据加入Bundle
        resultBundle.putParcelable(ResponseKeys.retCode, retCode);
        resultBundle.putParcelable(ResponseKeys.session, resultSession);

        // A timeout of 0 is still stored. Only the -1 default, from a missing key or a skipped
        // read, leaves ResponseKeys.timeout absent.
        if (timeout >= 0) {
            resultBundle.putInt(ResponseKeys.timeout, timeout);
        }

        return resultBundle;
    }
}
