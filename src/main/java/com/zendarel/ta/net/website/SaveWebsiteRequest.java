/*
 * Uploads a website entry as a multipart POST made of the session id, an optional uid, the name,
 * the URL and, if the request holds one, an icon file. execute wraps each value in a
 * HttpConstants.MultipartPart, hands the map to the CachedRequestTask and runs executeMultipart.
 * parseResponse then reads the reply body. The Bundle always carries the StateCode and adds the
 * server's website_id when it is positive.
 */
package com.zendarel.ta.net.website;

import android.content.Context;
import android.os.Bundle;

import com.zendarel.ta.R;
import com.zendarel.ta.lib.datadroid.exception.DataException;
import com.zendarel.ta.lib.datadroid.exception.ResponseException;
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

/**
 * 保存网站请求
 */
public class SaveWebsiteRequest implements RequestService.Operation {

    @Override
    public Bundle execute(Context context, Request request) throws ResponseException, DataException {
        String apiUrl = UrlConfig.getInstance().apiUrl(request.getApiName());

        // Values are wrapped as parts rather than plain strings, so the icon can travel as a file
        // alongside the text fields in the same map.
        HashMap<String, HttpConstants.MultipartPart> params = new HashMap<>();
        params.put("session_id", new HttpConstants.MultipartPart(request.getString("session_id")));

        if (request.getLong("uid")>0)
            params.put("uid", new HttpConstants.MultipartPart(request.getLongAsString("uid")));

        params.put("website_name", new HttpConstants.MultipartPart(request.getString("website_name")));
        params.put("website_url", new HttpConstants.MultipartPart(request.getString("website_url")));

        // The icon is optional; with no website_icon parcelable in the request, the form has only
        // text parts.
        Attachment iconAttachment = (Attachment) request.getParcelable("website_icon");
        if (iconAttachment != null) {
            // 图标以文件形式上传
            HttpConstants.MultipartPart iconPart = new HttpConstants.MultipartPart();
            iconPart.fileName = iconAttachment.fileName;
            // The upload locates the icon through the attachment's absolute path, while fileName
            // supplies the name sent with the part.
            iconPart.filePath = iconAttachment.absolutePath();
            iconPart.type = 1;
            params.put("website_icon", iconPart);
        }

        CachedRequestTask task = new CachedRequestTask(context, apiUrl, request);
        task.setMethod(HttpConstants.HttpMethod.POST);
        task.setMultipartParams(params);
        // Only the body text of the multipart response is parsed.
        return parseResponse(context, task.executeMultipart().body);
    }

    private Bundle parseResponse(Context context, String result) throws DataException {
        Bundle b = new Bundle();
        StateCode res = null;
        // -1 marks that no id was returned; it is replaced only on the system-error branch when
        // data has a website_id.
        int websiteId = -1;

        try{
            ApiResponse apiResponse = new ApiResponse(result);
            res = new StateCode(apiResponse.getRetCode());
            if(res.isSystemError()){
                JSONObject data = apiResponse.getData();
                if (data != null) {
                    websiteId = data.optInt("website_id", -1);
                }
            }
        }catch(JSONException e){
            Logger.warn(e);
            throw new DataException(context.getString(R.string.execption_data_error));
        }catch(Exception e){
            Logger.warn(e);
            throw new DataException(context.getString(R.string.execption_data_error));
        }

        b.putParcelable(ResponseKeys.retCode, res);
        // The check is > 0, so an id of 0 is dropped as well: website_id 15 is stored, but 0 or -1
        // is not.
        if(websiteId>0) {
            b.putInt("website_id", websiteId);
        }
        return b;
    }
}
