/*
 * Uploads a file of mobile friendships together with device details as a multipart request and
 * returns a Bundle holding only the server's state code. execute packs the session, uid,
 * device_os, device_id and the Attachment's bytes and file name into parts, then sends them with
 * executeMultipart on a CachedRequestTask. parseResponse turns the body into a StateCode or throws
 * DataException.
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

public class UploadFriendships implements Operation
{

    @Override
    public Bundle execute(Context context, Request request) throws ResponseException, DataException
    {
        String apiUrl = UrlConfig.getInstance().apiUrl(request.getApiName());
        HashMap<String, MultipartPart> params = new HashMap<String, MultipartPart>();
        params.put("session_id", new MultipartPart(request.getString("session_id")));
        // uid is sent unconditionally here, including zero or negative values.
        params.put("uid", new MultipartPart(request.getLongAsString("uid")));
        params.put("device_os", new MultipartPart(request.getString("device_os")));
        params.put("device_id", new MultipartPart(request.getString("device_id")));
        // If getParcelable yields null or another type, the cast or the field reads on the next
        // line throw before the upload.
        Attachment friendships = (Attachment) request.getParcelable("mobile_friendships");
        params.put("mobile_friendships", new MultipartPart(friendships.fileData, friendships.fileName));
        CachedRequestTask task = new CachedRequestTask(context, apiUrl, request);
        task.setMultipartParams(params);

        return parseResponse(context, task.executeMultipart().body);
    }

    private Bundle parseResponse(Context context, String body) throws DataException
    {
        StateCode stateCode = null;
        Bundle data = new Bundle();

        try
        {
            ApiResponse response = new ApiResponse(body);
            stateCode = new StateCode(response.getRetCode());

        }
        catch (JSONException e)
        {
            Logger.warn(e);
            // Any parse failure is logged and becomes the same localized DataException.
            throw new DataException(context.getString(R.string.execption_data_error));
        }
        catch (Exception e)
        {
            Logger.warn(e);
            throw new DataException(context.getString(R.string.execption_data_error));
        }

        // Every failure path above throws, so stateCode is set; no other reply data is kept.
        data.putParcelable(ResponseKeys.retCode, stateCode);

        return data;
    }

}
