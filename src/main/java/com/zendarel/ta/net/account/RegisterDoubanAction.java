/*
 * Registers an account from Douban credentials. execute() gathers form fields from the Request,
 * posts them as a multipart form through a CachedRequestTask, reports the call's duration to
 * Umeng, and hands the raw body to parseRegisterResult(). The parser always stores the StateCode
 * under ResponseKeys.retCode and adds uid and uavatar only when the reply provides them. Network
 * failures propagate as ConnectionException, and any parsing failure becomes a DataException.
 */
package com.zendarel.ta.net.account;

import android.content.Context;
import android.os.Bundle;

import com.zendarel.ta.MyApplication;
import com.zendarel.ta.R;
import com.zendarel.ta.lib.log.Logger;
import com.zendarel.ta.lib.network.NetworkStateMonitor;
import com.zendarel.ta.net.keys.ResponseKeys;
import com.zendarel.ta.net.model.ApiResponse;
import com.zendarel.ta.net.model.StateCode;
import com.zendarel.ta.net.model.item.base.Attachment;
import com.zendarel.ta.net.executor.CachedRequestTask;
import com.zendarel.ta.net.urls.UrlConfig;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class RegisterDoubanAction implements com.zendarel.ta.lib.datadroid.service.RequestService.Operation {
    @Override
    public Bundle execute(Context context, com.zendarel.ta.lib.datadroid.requestmanager.Request request)
            throws com.zendarel.ta.lib.datadroid.exception.ConnectionException, com.zendarel.ta.lib.datadroid.exception.DataException {
        // 路径
        String url = UrlConfig.getInstance().apiUrl(request.getApiName());
        // Multipart参数
        HashMap<String, com.zendarel.ta.lib.datadroid.network.HttpConstants.MultipartPart> multipartParams = new HashMap<String, com.zendarel.ta.lib.datadroid.network.HttpConstants.MultipartPart>();
        // Each text field is read from the Request by name. Gender is held as an int and sent as
        // its string form.
        multipartParams.put("session_id", new com.zendarel.ta.lib.datadroid.network.HttpConstants.MultipartPart(request.getString("session_id")));
        multipartParams.put("douban_uid", new com.zendarel.ta.lib.datadroid.network.HttpConstants.MultipartPart(request.getString("douban_uid")));
        multipartParams.put("douban_access_token", new com.zendarel.ta.lib.datadroid.network.HttpConstants.MultipartPart(request.getString("douban_access_token")));
        multipartParams.put("nickname", new com.zendarel.ta.lib.datadroid.network.HttpConstants.MultipartPart(request.getString("nickname")));
        multipartParams.put("gender", new com.zendarel.ta.lib.datadroid.network.HttpConstants.MultipartPart(request.getIntAsString("gender")));
        Attachment uavatar = (Attachment) request.getParcelable("uavatar");
        // The avatar part is optional. It is sent only when the Attachment has a non-empty file
        // name and at least one byte of data.
        if (uavatar != null && uavatar.fileName != null && uavatar.fileName.length() > 0 && uavatar.fileData != null && uavatar.fileData.length > 0) {
            multipartParams.put("uavatar", new com.zendarel.ta.lib.datadroid.network.HttpConstants.MultipartPart(uavatar.fileData, uavatar.fileName));
        }
        // 设置参数
        CachedRequestTask task = new CachedRequestTask(context, url, request);
        task.setMultipartParams(multipartParams);

        HashMap<String, String> map = new HashMap<String, String>(2);
        map.put("network", NetworkStateMonitor.getNetworkState().getNetworkType());
        // The event attributes are the network type and the third-party source, douban, under the
        // key thrid_party_account.
        map.put("thrid_party_account", "douban");
        // The clock covers only the network call, because t is taken before parsing starts.
        long start = System.currentTimeMillis();
        try {
            com.zendarel.ta.lib.datadroid.network.HttpConstants.ApiResult responseBody = task.executeMultipart();

            long t = System.currentTimeMillis() - start;
            // The cast applies before the division, so the value is in whole seconds rounded down;
            // for example, 2500 ms gives 2 and 999 ms gives 0.
            com.umeng.analytics.MobclickAgent.onEventValue(MyApplication.getInstance(), "register_third_party_api_procedure", map, (int) t / 1000);

            // 解析响应结果
            return parseRegisterResult(context, responseBody.body);
        } catch (com.zendarel.ta.lib.datadroid.exception.ConnectionException e) {
            // A connection failure is timed under the same event and then rethrown unchanged.
            // Other exceptions from the task skip the event.
            long t = System.currentTimeMillis() - start;
            com.umeng.analytics.MobclickAgent.onEventValue(MyApplication.getInstance(), "register_third_party_api_procedure", map, (int) t / 1000);

            throw e;
        }
    }

    private Bundle parseRegisterResult(Context context, String responseBody) throws com.zendarel.ta.lib.datadroid.exception.DataException {
        StateCode retCode;
        long uid = -1;
        String uavatar = null;
        // 结果Bundle
        Bundle resultBundle = new Bundle();
        try {
            ApiResponse apiResponse = new ApiResponse(responseBody);
            retCode = new StateCode(apiResponse.getRetCode());

            // uid and uavatar are read only when isSystemError() returns true. Otherwise they stay
            // -1 and null, and only the state code is returned.
            if (retCode.isSystemError()) {
                JSONObject data = apiResponse.getData();
                if (data != null) {
                    uid = data.optLong("uid", -1);
                    // isNull is true both for a missing key and for a JSON null, so uavatar stays
                    // null in either case.
                    if (!data.isNull("uavatar")) {
                        uavatar = data.optString("uavatar", null);
                    }
                }
            }
        } catch (JSONException e) {
            Logger.warn(e);
            throw new com.zendarel.ta.lib.datadroid.exception.DataException(context.getString(R.string.execption_data_error));
        } catch (Exception e) {
            Logger.warn(e);
            throw new com.zendarel.ta.lib.datadroid.exception.DataException(context.getString(R.string.execption_data_error));
        }
        // 将数据加入Bundle
        resultBundle.putParcelable(ResponseKeys.retCode, retCode);

        // Only a positive uid is stored. A missing uid (-1) or a 0 leaves the key absent, so
        // readers must check for the key.
        if (uid > 0) {
            resultBundle.putLong("uid", uid);
        }
        if (uavatar != null) {
            resultBundle.putString("uavatar", uavatar);
        }
        return resultBundle;
    }
}
