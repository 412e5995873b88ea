/*
 * Uploads an avatar image for one hidden item as a multipart request and turns the server reply
 * into a result Bundle. execute collects the id fields and the attachment from the Request into
 * multipart parts. It hands them to a CachedRequestTask and sends the response body to
 * parseAvatarUploadResponse. The parser always returns the return code and adds a discover_url
 * string only when the reply carries one; any parsing failure reaches the caller as a
 * DataException.
 */
package com.zendarel.ta.net.event.schedule;

import android.content.Context;
import android.os.Bundle;

import com.zendarel.ta.R;
import com.zendarel.ta.lib.datadroid.exception.ConnectionException;
import com.zendarel.ta.lib.datadroid.exception.DataException;
import com.zendarel.ta.lib.datadroid.network.HttpConstants;
import com.zendarel.ta.lib.datadroid.requestmanager.Request;
import com.zendarel.ta.lib.datadroid.service.RequestService;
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

public class HiddenAvatarUploadRequest implements RequestService.Operation {
    @Override
    public Bundle execute(Context context, Request request) throws ConnectionException, DataException {
        // The endpoint comes from the Request's API name, so this operation posts to whatever API
        // name the caller registered it under.
        String url = UrlConfig.getInstance().apiUrl(request.getApiName());
        HashMap<String, HttpConstants.MultipartPart> params = new HashMap<String, HttpConstants.MultipartPart>();
        params.put("session_id", new HttpConstants.MultipartPart(request.getString("session_id")));
        params.put("uid", new HttpConstants.MultipartPart(request.getLongAsString("uid")));
        params.put("eid", new HttpConstants.MultipartPart(request.getLongAsString("eid")));
        params.put("hid", new HttpConstants.MultipartPart(request.getLongAsString("hid")));
        // rsid is optional: a value of 0 or below leaves the part out, so rsid 0 sends no rsid
        // field at all.
        if (request.getLong("rsid") > 0L) {
            params.put("rsid", new HttpConstants.MultipartPart(request.getLongAsString("rsid")));
        }
        // The attachment supplies both the raw bytes and the file name, which together form the
        // eavatar file part.
        Attachment eavatar = (Attachment) request.getParcelable("eavatar");
        params.put("eavatar", new HttpConstants.MultipartPart(eavatar.fileData, eavatar.fileName));

        // Multipart upload: the avatar file is sent along with the id fields
        CachedRequestTask requestTask = new CachedRequestTask(context, url, request);
        // The parts must be set before executeMultipart runs, since that call sends whatever map
        // the task holds.
        requestTask.setMultipartParams(params);

        return parseAvatarUploadResponse(context, requestTask.executeMultipart().body);
    }

    /**
     * Builds an ApiResponse from the body and wraps its return code in a StateCode. Only when
     * isSystemError() returns true is the data object read, and an absent or JSON-null
     * discover_url leaves the value unset. Both catch branches log and throw the same
     * DataException, so callers see a single error type for malformed replies.
     */
    private Bundle parseAvatarUploadResponse(Context context, final String data) throws DataException {
        StateCode retCode = null;
        String discoverUrl = null;

        Bundle bundle = new Bundle();
        try {
            ApiResponse response = new ApiResponse(data);
            retCode = new StateCode(response.getRetCode());
            if (retCode.isSystemError()) {
                JSONObject content = response.getData();
                if (content != null) {
                    if (!content.isNull("discover_url")) {
                        discoverUrl = content.optString("discover_url", null);
                    }
                }
            }
        } catch (JSONException e) {
            Logger.warn(e);
            throw new DataException(context.getString(R.string.execption_data_error));
        } catch (Exception e) {
            Logger.warn(e);
            throw new DataException(context.getString(R.string.execption_data_error));
        }

        // The return code is always stored; discover_url is added only when the parser found one.
        bundle.putParcelable(ResponseKeys.retCode, retCode);
        if (discoverUrl != null) {
            bundle.putString("discover_url", discoverUrl);
        }
        return bundle;
    }
}
