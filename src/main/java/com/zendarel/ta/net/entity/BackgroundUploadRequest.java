/*
 * Uploads an Attachment under the "bg" form part as multipart data, together with session_id, uid
 * and eid text parts, to the URL resolved from the request's API name. The request is sent with
 * executeMultipart rather than execute. parseResponse stores the StateCode and, when the reply's
 * data object carries a non-null "bg" value, that string under "bg". Failures while reading the
 * reply are logged and rethrown as DataException.
 */
package com.zendarel.ta.net.entity;

import android.content.Context;
import android.os.Bundle;

import com.zendarel.ta.R;
import com.zendarel.ta.lib.datadroid.exception.DataException;
import com.zendarel.ta.lib.datadroid.network.HttpConstants;
import com.zendarel.ta.lib.datadroid.service.RequestService.Operation;
import com.zendarel.ta.lib.datadroid.exception.ResponseException;
import com.zendarel.ta.lib.datadroid.requestmanager.Request;
import com.zendarel.ta.lib.log.Logger;
import com.zendarel.ta.net.executor.CachedRequestTask;
import com.zendarel.ta.net.keys.ResponseKeys;
import com.zendarel.ta.net.model.ApiResponse;
import com.zendarel.ta.net.model.StateCode;
import com.zendarel.ta.net.model.item.base.Attachment;
import com.zendarel.ta.net.urls.UrlConfig;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class BackgroundUploadRequest implements Operation {

    @Override
    public Bundle execute(Context context, Request request) throws ResponseException,
            DataException {

        String url = UrlConfig.getInstance().apiUrl(request.getApiName());

        HashMap<String, HttpConstants.MultipartPart> form = new HashMap<String, HttpConstants.MultipartPart>();
        form.put("session_id", new HttpConstants.MultipartPart(request.getString("session_id")));
        // Unlike the form-encoded requests, uid is sent here whatever its value, with no
        // positivity check.
        form.put("uid", new HttpConstants.MultipartPart(request.getLongAsString("uid")));
        form.put("eid", new HttpConstants.MultipartPart(request.getLongAsString("eid")));
        // The request must carry an Attachment under "bg", because its fileData and fileName are
        // read directly to build the file part.
        Attachment backgroundData = (Attachment) request.getParcelable("bg");
        form.put("bg", new HttpConstants.MultipartPart(backgroundData.fileData, backgroundData.fileName));

        CachedRequestTask requestTask = new CachedRequestTask(context, url, request);
        // No HTTP method is set; the multipart form is used only through executeMultipart below.
        requestTask.setMultipartParams(form);

        return parseResponse(context, requestTask.executeMultipart().body);
    }


    /*
     * Parse Response Data
     */
    private Bundle parseResponse(Context context, String jsonResponse) throws DataException {

        Bundle bundle = new Bundle();

        try {
            ApiResponse response = new ApiResponse(jsonResponse);
            StateCode code = new StateCode(response.getRetCode());
            String backgroundName = null;

            // The "bg" name is looked for only when code.isSystemError() returns true; otherwise
            // the Bundle carries just the code.
            if (code.isSystemError()) {
                JSONObject data = response.getData();
                // isNull is true both for a missing key and for a JSON null, so either case leaves
                // backgroundName null instead of storing the text "null".
                if (data != null && !data.isNull("bg")) {
                    backgroundName = data.optString("bg", null);
                }
            }

            bundle.putParcelable(ResponseKeys.retCode, code);
            // The "bg" key is added only when a name was found, so callers must treat its absence
            // as "no name returned".
            if (backgroundName != null) bundle.putString("bg", backgroundName);

        } catch (JSONException exception) {
            Logger.warn(exception);
            throw new DataException(context.getString(R.string.execption_data_error));
        } catch (Exception exception) {
            Logger.warn(exception);
            throw new DataException(context.getString(R.string.execption_data_error));
        }

        return bundle;
    }
}
