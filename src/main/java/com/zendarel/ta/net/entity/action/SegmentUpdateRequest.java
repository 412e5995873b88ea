/*
 * Publishes or edits a scene segment by sending a multipart form built from the request's texts,
 * images, audio, web-share fields, references and template data. It returns the server's state
 * code and, when available, a parsed SegmentProfile. execute collects every part into one map of
 * MultipartPart and runs it with CachedRequestTask.executeMultipart, recording the elapsed seconds
 * as an analytics event tagged with the current network type. parseResponse reads the return code
 * and, when isSystemError() is true and data is present, parses the data object into a
 * SegmentProfile stored under "segment_profile". A ConnectionException is rethrown after timing,
 * and an unreadable body becomes a DataException.
 */
package com.zendarel.ta.net.entity.action;

import android.content.Context;
import android.os.Bundle;
import android.os.Parcelable;

import com.zendarel.ta.MyApplication;
import com.zendarel.ta.R;
import com.zendarel.ta.common.helper.SegmentPublisher;
import com.zendarel.ta.lib.datadroid.exception.ConnectionException;
import com.zendarel.ta.lib.datadroid.exception.DataException;
import com.zendarel.ta.lib.datadroid.requestmanager.Request;
import com.zendarel.ta.lib.util.FileUtils2;
import com.zendarel.ta.lib.log.Logger;
import com.zendarel.ta.lib.network.NetworkStateMonitor;
import com.zendarel.ta.net.executor.CachedRequestTask;
import com.zendarel.ta.net.keys.ResponseKeys;
import com.zendarel.ta.net.model.ApiResponse;
import com.zendarel.ta.net.model.StateCode;
import com.zendarel.ta.net.model.item.base.Attachment;
import com.zendarel.ta.net.model.item.entity.segment.SegmentProfile;
import com.zendarel.ta.net.urls.UrlConfig;

import java.io.File;
import java.util.Arrays;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/***********************************************
 * 发表/编辑情景片段。
 ***********************************************/
public class SegmentUpdateRequest implements com.zendarel.ta.lib.datadroid.service.RequestService.Operation {

    /**
     * Builds a multipart parameter map for publishing or editing a segment. Each optional part is
     * added only when its request value is present. It uses executeMultipart
     * and sets no method here.
     */
    @Override
    public Bundle execute(Context context, Request request) throws ConnectionException, DataException {
        String url = UrlConfig.getInstance().apiUrl(request.getApiName());
        // The request's hash code, combined with each image's index, forms the cache key from
        // which each image's upload path is derived below.
        int flag = request.hashCode();

        HashMap<String, com.zendarel.ta.lib.datadroid.network.HttpConstants.MultipartPart> params = new HashMap<String, com.zendarel.ta.lib.datadroid.network.HttpConstants.MultipartPart>();

        // 请求参数。
        params.put("session_id", new com.zendarel.ta.lib.datadroid.network.HttpConstants.MultipartPart(request.getString("session_id")));
        if (request.getLong("uid") > 0) {
            params.put("uid", new com.zendarel.ta.lib.datadroid.network.HttpConstants.MultipartPart(request.getLongAsString("uid")));
        }
        params.put("eid", new com.zendarel.ta.lib.datadroid.network.HttpConstants.MultipartPart(request.getLongAsString("eid")));
        params.put("sid", new com.zendarel.ta.lib.datadroid.network.HttpConstants.MultipartPart(request.getLongAsString("sid")));
        // 片段文本内容。
        String[] stexts = request.getStringArray("stext");
        if (stexts != null && stexts.length > 0) {
            int i = 0;
            // Texts become stext0, stext1, ... in array order with no null check, so every
            // element, including a null one, gets a part.
            for (String text : stexts) {
                params.put("stext" + i, new com.zendarel.ta.lib.datadroid.network.HttpConstants.MultipartPart(text));
                i++;
            }
        }
        // 片段图片内容。
        Parcelable[] attachments = request.getParcelableArray("simage");
        if (attachments != null) {
            try {
                int i = 0;
                for (Parcelable parcelable : attachments) {
                    // The file path sent is not taken from the Attachment but from the image
                    // cache, looked up by the key built from flag and index. Only fileName comes
                    // from the Attachment, and type is set to 1, as for the web thumbnail below.
                    if (parcelable != null && ((Attachment) parcelable).fileName != null) {
                        SegmentPublisher.getInstance();
                        String imageNameKey = SegmentPublisher.getSegmentImageName(flag, i);
                        String filePath = FileUtils2.getImageCachePath(MyApplication.getInstance(), imageNameKey);
                        com.zendarel.ta.lib.datadroid.network.HttpConstants.MultipartPart multipartPart = new com.zendarel.ta.lib.datadroid.network.HttpConstants.MultipartPart();
                        multipartPart.fileName = ((Attachment)parcelable).fileName;
                        multipartPart.filePath = filePath;
                        multipartPart.type = 1;

                        params.put("simage" + i, multipartPart);
                    }
                    // i advances for skipped entries too, so part names keep their array
                    // positions: attachments [a, null, b] produce simage0 and simage2.
                    i++;
                }
            } catch (OutOfMemoryError e) {
                Logger.debug("update segment fail. erMsg: %s", e.getMessage());
            }
        }
        // 片段图片外链。
        String[] simage_urls = request.getStringArray("simage_url");
        if (simage_urls != null) {
            int i = 0;
            for (String url2 : simage_urls) {
                if (url2 != null && url2.length() > 0) {
                    String key = "simage_url" + i;
                    params.put(key, new com.zendarel.ta.lib.datadroid.network.HttpConstants.MultipartPart(url2));
                }
                // As with images, the index also counts empty or null URLs, so ["u1", "", "u2"]
                // yields simage_url0 and simage_url2.
                i++;
            }
        }
        // 片段语音
        Attachment saudio = (Attachment) request.getParcelable("saudio");
        if (saudio != null) {
            String filePath = saudio.absolutePath();
            File file = new File(filePath);
            // Image parts carry a file path, but the audio part carries the whole file, read into
            // memory as bytes.
            byte[] fileData = FileUtils2.readFileBytes(file);
            com.zendarel.ta.lib.datadroid.network.HttpConstants.MultipartPart audioPart = new com.zendarel.ta.lib.datadroid.network.HttpConstants.MultipartPart(fileData, saudio.fileName);
            params.put("saudio", audioPart);
            // saudio_length is sent only together with an audio file, never with saudio_url alone.
            params.put("saudio_length", new com.zendarel.ta.lib.datadroid.network.HttpConstants.MultipartPart(request.getIntAsString("saudio_length")));
        }
        // 片段语音url。
        String saudio_url = request.getString("saudio_url");
        if (saudio_url != null) {
            params.put("saudio_url", new com.zendarel.ta.lib.datadroid.network.HttpConstants.MultipartPart(saudio_url));
        }
        // web网页分享内容类型。
        if (request.getInt("web_content_type") >= 0) {
            params.put("web_content_type", new com.zendarel.ta.lib.datadroid.network.HttpConstants.MultipartPart(request.getIntAsString("web_content_type")));
        }

        // web_url.
        String web_url = request.getString("web_url");
        if (web_url != null) {
            params.put("web_url", new com.zendarel.ta.lib.datadroid.network.HttpConstants.MultipartPart(web_url));
        }
        // web_title.
        String web_title = request.getString("web_title");
        if (web_title != null) {
            params.put("web_title", new com.zendarel.ta.lib.datadroid.network.HttpConstants.MultipartPart(web_title));
        }
        // web_digest.
        String web_digest = request.getString("web_digest");
        if (web_digest != null) {
            params.put("web_digest", new com.zendarel.ta.lib.datadroid.network.HttpConstants.MultipartPart(web_digest));
        }
        // web_thum_image.
        Attachment web_thum_image = (Attachment) request.getParcelable("web_thum_image");
        if (web_thum_image != null) {
            com.zendarel.ta.lib.datadroid.network.HttpConstants.MultipartPart webTumbPart = new com.zendarel.ta.lib.datadroid.network.HttpConstants.MultipartPart();
            webTumbPart.fileName = web_thum_image.fileName;
            // The thumbnail's path comes from the Attachment itself, unlike segment images, whose
            // path comes from the image cache.
            webTumbPart.filePath = web_thum_image.absolutePath();
            webTumbPart.type = 1;

            params.put("web_thum_image", webTumbPart);
        }
        // 引用其它情景
        long[] ref_eids = request.getLongArray("ref_eids");
        // The null and empty checks protect the bracket trimming below, since
        // Arrays.toString(null) is "null" and would be cut to "ul".
        if (ref_eids != null && ref_eids.length > 0) {
            // 去掉 Arrays.toString 结果两端的方括号，得到 "eid1, eid2, ..."
            String refIds = Arrays.toString(ref_eids);
            refIds = refIds.substring(1, refIds.length() - 1);
            params.put("ref_eids", new com.zendarel.ta.lib.datadroid.network.HttpConstants.MultipartPart(refIds));
        }

        // 设置引用其他情景片段。
        if (request.getLong("ref_eid") > 0) {
            params.put("ref_eid", new com.zendarel.ta.lib.datadroid.network.HttpConstants.MultipartPart(request.getLongAsString("ref_eid")));
        }
        if (request.getLong("ref_sid") > 0) {
            params.put("ref_sid", new com.zendarel.ta.lib.datadroid.network.HttpConstants.MultipartPart(request.getLongAsString("ref_sid")));
        }

        // Each template field is passed through as given whenever it is non-null, so an empty
        // string is still sent.
        String template_id = request.getString("template_id");
        if (template_id != null) {
            params.put("template_id", new com.zendarel.ta.lib.datadroid.network.HttpConstants.MultipartPart(template_id));
        }

        String template_content = request.getString("template_content");
        if (template_content != null) {
            params.put("template_content", new com.zendarel.ta.lib.datadroid.network.HttpConstants.MultipartPart(template_content));
        }

        CachedRequestTask task = new CachedRequestTask(context, url, request);
        task.setMultipartParams(params);
        com.zendarel.ta.lib.datadroid.network.HttpConstants.ApiResult apiResult = null;
        // Analytics attributes for the timing event; the network type is read once, before the
        // upload starts.
        HashMap<String, String> maps = new HashMap<String, String>(1);
        maps.put("network", NetworkStateMonitor.getNetworkState().getNetworkType());

        long startTime = System.currentTimeMillis();
        try {
            apiResult = task.executeMultipart();
            // The cast applies before the division, so the elapsed time is reported in whole
            // seconds, truncated: 2500 ms reports 2, and anything under 1000 ms reports 0.
            int result = (int)(System.currentTimeMillis() - startTime)/1000;
            // The timing event is sent before parseResponse runs, so a body that later fails to
            // parse is still counted.
            com.umeng.analytics.MobclickAgent.onEventValue(MyApplication.getInstance(), "update_seg_api_procedure", maps, result);
            return parseResponse(context, apiResult.body);
        } catch (ConnectionException e) {
            int result = (int)(System.currentTimeMillis() - startTime)/1000;
            com.umeng.analytics.MobclickAgent.onEventValue(MyApplication.getInstance(), "update_seg_api_procedure", maps, result);
            throw e;
        }
    }

    /**
     * A SegmentProfile is parsed only when isSystemError() is true and data exists; otherwise the
     * Bundle holds just the StateCode.
     */
    private Bundle parseResponse(Context context, String bodyString) throws DataException {
        Bundle bundle = new Bundle();
        StateCode code = null;
        SegmentProfile profile = null;
        try {
            ApiResponse response = new ApiResponse(bodyString);
            code = new StateCode(response.getRetCode());
            if (code.isSystemError()) {
                JSONObject data = response.getData();
                if (data != null) {
                    profile = SegmentProfile.parse(data);
                }
            }
        } catch (JSONException e) {
            Logger.warn(e);
            throw new DataException(context.getString(R.string.execption_data_error));
        } catch (Exception e) {
            Logger.warn(e);
            throw new DataException(context.getString(R.string.execption_data_error));
        }
        bundle.putParcelable(ResponseKeys.retCode, code);
        if (profile != null) {
            bundle.putParcelable("segment_profile", profile);
        }

        return bundle;
    }
}
