/*
 * Posts session_id, mobile and captcha to the URL for the request's API name, and returns the
 * reply's StateCode in a Bundle. execute fills a three-key form, runs it through a
 * CachedRequestTask as a POST, and gives the body to parseResponse. Connection errors propagate as
 * ConnectionException. A body that cannot be parsed becomes DataException. Any return code,
 * including a failure, is returned normally.
 */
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

public class VerifyMobileCaptchaRequest implements com.zendarel.ta.lib.datadroid.service.RequestService.Operation {

    @Override
    public Bundle execute(Context context, com.zendarel.ta.lib.datadroid.requestmanager.Request request)
            throws com.zendarel.ta.lib.datadroid.exception.ConnectionException, com.zendarel.ta.lib.datadroid.exception.DataException {

        String url = UrlConfig.getInstance().apiUrl(request.getApiName());
        HashMap<String, String> params = new HashMap<String, String>();
        // No uid is sent here at all, so the form always has exactly these three keys.
        params.put("session_id", request.getString("session_id"));
        params.put("mobile", request.getString("mobile"));
        params.put("captcha", request.getString("captcha"));

        CachedRequestTask task = new CachedRequestTask(context, url, request);
        task.setMethod(com.zendarel.ta.lib.datadroid.network.HttpConstants.HttpMethod.POST);
        task.setParameters(params);
        // parseResponse gets only the body of the task result.
        return parseResponse(context, task.execute().body);
    }

    private Bundle parseResponse(Context context, String response) throws com.zendarel.ta.lib.datadroid.exception.DataException {
        Bundle bundle = new Bundle();
        StateCode code;
        // A JSON error and any other exception are treated alike: logged, then replaced by a
        // DataException with the localized data-error text.
        try {
            ApiResponse apiResponse = new ApiResponse(response);
            code = new StateCode(apiResponse.getRetCode());
        } catch (JSONException e) {
            Logger.warn(e);
            throw new com.zendarel.ta.lib.datadroid.exception.DataException(context.getString(R.string.execption_data_error));
        } catch (Exception e) {
            Logger.warn(e);
            throw new com.zendarel.ta.lib.datadroid.exception.DataException(context.getString(R.string.execption_data_error));
        }
        // The StateCode is stored under ResponseKeys.retCode and is the Bundle's only content.
        bundle.putParcelable(ResponseKeys.retCode, code);
        return bundle;
    }
}
