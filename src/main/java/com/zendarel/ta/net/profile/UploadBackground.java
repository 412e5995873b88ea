/*
 * Uploads a background image as a multipart request and returns a Bundle with the server's state
 * code and, when present, the background path the server reports. execute packs the session, uid
 * and an Attachment's bytes and file name into parts, then sends them with executeMultipart on a
 * CachedRequestTask. parseBackgroundResponse reads the body into a StateCode and an optional path,
 * or throws DataException.
 */
package com.zendarel.ta.net.profile;

import android.content.Context;
import android.os.Bundle;

import com.zendarel.ta.R;
import com.zendarel.ta.lib.datadroid.network.HttpConstants.MultipartPart;
import com.zendarel.ta.lib.datadroid.exception.DataException;
import com.zendarel.ta.lib.datadroid.exception.ResponseException;
import com.zendarel.ta.lib.datadroid.service.RequestService.Operation;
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

public class UploadBackground implements Operation
{
    @Override
    public Bundle execute(Context context, Request request) throws ResponseException, DataException
    {
        String apiUrl = UrlConfig.getInstance().apiUrl(request.getApiName());
        HashMap<String, MultipartPart> params = new HashMap<String, MultipartPart>();
        params.put("session_id", new MultipartPart(request.getString("session_id")));
        // uid is sent even when zero or below; the form-based profile calls instead omit it in
        // that case.
        params.put("uid", new MultipartPart(request.getLongAsString("uid")));
        // If getParcelable yields null or a non-Attachment, the cast or the field reads below
        // throw before any upload starts.
        Attachment background = (Attachment) request.getParcelable("bg");
        params.put("bg", new MultipartPart(background.fileData, background.fileName));

        CachedRequestTask task = new CachedRequestTask(context, apiUrl, request);
        task.setMultipartParams(params);
        return parseBackgroundResponse(context, task.executeMultipart().body);
    }

    private Bundle parseBackgroundResponse(Context context, String body) throws DataException
    {
        StateCode stateCode = null;
        String backgroundPath = null;
        Bundle data = new Bundle();
        try
        {
            ApiResponse response = new ApiResponse(body);
            stateCode = new StateCode(response.getRetCode());
            if (stateCode.isSystemError())
            {
                // The server returns the stored background path in the data object
                JSONObject backgroundObj = response.getData();
                // A missing key or a JSON null leaves backgroundPath null; optString's null
                // fallback covers other absent cases.
                if (backgroundObj != null && !backgroundObj.isNull("bg"))
                {
                    backgroundPath = backgroundObj.optString("bg", null);
                }
            }
        }
        catch (JSONException e)
        {
            Logger.warn(e);
            // Both catches log and throw the same localized DataException.
            throw new DataException(context.getString(R.string.execption_data_error));
        }
        catch (Exception e)
        {
            Logger.warn(e);
            throw new DataException(context.getString(R.string.execption_data_error));
        }

        data.putParcelable(ResponseKeys.retCode, stateCode);
        // The bg key is added only when a path was read, so callers must test for it.
        if (backgroundPath != null)
        {
            data.putString("bg", backgroundPath);
        }
        return data;
    }
}
