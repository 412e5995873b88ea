/*
 * Publishes a segment by sending a multipart POST built from the many optional fields of a
 * Request: text, images, audio, a web link card, referenced ids, labels, visibility, timing and
 * location. execute assembles every part into one map and uploads it with
 * CachedRequestTask.executeMultipart. It records the upload time with the analytics agent and
 * passes the body to parseResponse. parseResponse always returns the status code and adds a
 * SegmentSummary when the server sends data. Image parts point to files by path, while the audio
 * is read into memory before upload.
 */
package com.zendarel.ta.net.event.schedule;

import android.content.Context;
import android.os.Bundle;
import android.os.Parcelable;

import com.zendarel.ta.MyApplication;
import com.zendarel.ta.R;
import com.zendarel.ta.common.helper.SegmentPublisher;
import com.zendarel.ta.lib.log.Logger;
import com.zendarel.ta.lib.network.NetworkStateMonitor;
import com.zendarel.ta.lib.util.FileUtils2;
import com.zendarel.ta.net.executor.CachedRequestTask;
import com.zendarel.ta.net.keys.ResponseKeys;
import com.zendarel.ta.net.model.ApiResponse;
import com.zendarel.ta.net.model.StateCode;
import com.zendarel.ta.net.model.item.base.Attachment;
import com.zendarel.ta.net.model.item.entity.segment.SegmentSummary;
import com.zendarel.ta.net.model.item.lbs.Location;
import com.zendarel.ta.net.urls.UrlConfig;

import java.io.File;
import java.util.Arrays;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 发表片段
 * 
 * 
 */
public class SegmentPublish implements com.zendarel.ta.lib.datadroid.service.RequestService.Operation {

	@Override
	public Bundle execute(Context context,
			com.zendarel.ta.lib.datadroid.requestmanager.Request request)
			throws com.zendarel.ta.lib.datadroid.exception.ConnectionException,
			com.zendarel.ta.lib.datadroid.exception.DataException {

		com.zendarel.ta.lib.datadroid.network.HttpConstants.ApiResult apiResult = null;
		String url = UrlConfig.getInstance().apiUrl(request.getApiName());
		// Keys are part names, and a later put with the same key replaces the earlier part, so
		// each name appears at most once in the upload.
		HashMap<String, com.zendarel.ta.lib.datadroid.network.HttpConstants.MultipartPart> formParams = new HashMap<String, com.zendarel.ta.lib.datadroid.network.HttpConstants.MultipartPart>();

		/*
		 * session_id
		 */
		formParams.put("session_id", new com.zendarel.ta.lib.datadroid.network.HttpConstants.MultipartPart(
				request.getString("session_id")));

		/*
		 * 其他字段
		 */
		if (request.getLong("uid") > 0)
			formParams.put("uid", new com.zendarel.ta.lib.datadroid.network.HttpConstants.MultipartPart(request.getLongAsString("uid")));

		formParams.put("eid", new com.zendarel.ta.lib.datadroid.network.HttpConstants.MultipartPart(request.getLongAsString("eid")));
		// reid and spid are optional and sent only when positive, while eid is always sent.
		if (request.getLong("reid") > 0)
			formParams.put("reid", new com.zendarel.ta.lib.datadroid.network.HttpConstants.MultipartPart(request.getLongAsString("reid")));
		if (request.getLong("spid") > 0)
			formParams.put("spid", new com.zendarel.ta.lib.datadroid.network.HttpConstants.MultipartPart(request.getLongAsString("spid")));

		// Each text becomes its own numbered part: {"a","b"} gives stext0="a" and stext1="b". A
		// null or empty array sends none.
		String[] stexts = request.getStringArray("stext");
		if (stexts != null && stexts.length > 0) {
			int index = 0;
			for (String stext : stexts) {
				formParams.put("stext" + index, new com.zendarel.ta.lib.datadroid.network.HttpConstants.MultipartPart(stext));
				index++;
			}
		}

		// simage part
		int hashcode = request.hashCode();
		// hashcode ties the cached image names to this request. Each image's file path is derived
		// from it and the loop index through SegmentPublisher and the image cache path; the
		// Attachment supplies only the upload file name.
		Parcelable[] attas = request.getParcelableArray("simage");
		if (attas != null) {

			// If an OutOfMemoryError is thrown, the loop stops at that image. Parts already added
			// stay in the map, and the publish still goes ahead with them.
			try {
				int index = 0;
				for (Parcelable parcelable : attas) {
					String imageName = SegmentPublisher.getInstance()
							.getSegmentImageName(hashcode, index);
					String filePath = FileUtils2.getImageCachePath(
							MyApplication.getInstance(), imageName);
					com.zendarel.ta.lib.datadroid.network.HttpConstants.MultipartPart simagePart = new com.zendarel.ta.lib.datadroid.network.HttpConstants.MultipartPart();
					simagePart.fileName = ((Attachment) parcelable).fileName;
					simagePart.filePath = filePath;
					// Every file-path part built in this method (segment images, discover image,
					// web thumbnail) gets the same type value 1.
					simagePart.type = 1;
					formParams.put("simage" + index, simagePart);
					index++;
				}
			} catch (OutOfMemoryError e) {
				// 可能抛出OOM错误，忽略
				Logger.debug("pub segment fail. erMsg: %s", "oom");
			}

		}

		// discover_imagepart
		Attachment dio = (Attachment) request.getParcelable("discover_image");
		// The discover image uses the same cache-path scheme, keyed by the request hash alone with
		// no index.
		if (dio != null) {
			String imageName = SegmentPublisher.getInstance()
					.getDiscImageName(hashcode);
			String filePath = FileUtils2.getImageCachePath(
					MyApplication.getInstance(), imageName);
			com.zendarel.ta.lib.datadroid.network.HttpConstants.MultipartPart discover_imagePart = new com.zendarel.ta.lib.datadroid.network.HttpConstants.MultipartPart();
			discover_imagePart.fileName = dio.fileName;
			discover_imagePart.filePath = filePath;
			discover_imagePart.type = 1;
			formParams.put("discover_image", discover_imagePart);
		}

		// audio part
		Object audio = request.getParcelable("saudio");
		// Unlike the images, the audio file is read fully into a byte array here, so its whole
		// size is held in memory for the upload. saudio_length is sent only together with the
		// audio.
		if (audio != null) {
			String savePath = ((Attachment) audio).absolutePath();
			byte[] audiobytes = FileUtils2.readFileBytes(new File(savePath));
			formParams.put("saudio",
					new com.zendarel.ta.lib.datadroid.network.HttpConstants.MultipartPart(audiobytes, ((Attachment) audio).fileName));
			// 传入音频长度
			formParams.put("saudio_length",
					new com.zendarel.ta.lib.datadroid.network.HttpConstants.MultipartPart(request.getIntAsString("saudio_length")));
		}

		// web_content_type is sent only when non-negative. The web_url, web_title and web_digest
		// strings are each sent only when non-null.
		if (request.getInt("web_content_type") >= 0) {
			formParams.put("web_content_type",
					new com.zendarel.ta.lib.datadroid.network.HttpConstants.MultipartPart(request.getIntAsString("web_content_type")));
		}
		String webUrl = request.getString("web_url");
		if (webUrl != null) {
			formParams.put("web_url", new com.zendarel.ta.lib.datadroid.network.HttpConstants.MultipartPart(webUrl));
		}

		String webTitle = request.getString("web_title");
		if (webTitle != null) {
			formParams.put("web_title", new com.zendarel.ta.lib.datadroid.network.HttpConstants.MultipartPart(webTitle));
		}
		String webDigest = request.getString("web_digest");
		if (webDigest != null) {
			formParams.put("web_digest", new com.zendarel.ta.lib.datadroid.network.HttpConstants.MultipartPart(webDigest));
		}

		Attachment webThumAttachment = (Attachment) request
				.getParcelable("web_thum_image");
		if (webThumAttachment != null) {
			com.zendarel.ta.lib.datadroid.network.HttpConstants.MultipartPart multipartPart = new com.zendarel.ta.lib.datadroid.network.HttpConstants.MultipartPart();
			multipartPart.fileName = webThumAttachment.fileName;
			// The thumbnail is uploaded from the attachment's own absolute path, not from the
			// image cache used for segment images.
			multipartPart.filePath = webThumAttachment.absolutePath();
			multipartPart.type = 1;
			formParams.put("web_thum_image", multipartPart);
		}

		long[] reids = request.getLongArray("ref_eids");
		StringBuilder sb = null;
		String arrayStr = null;
		// Arrays.toString gives "[3, 7, 9]" and the substring drops the brackets, sending "3, 7,
		// 9". The same join is repeated for label_ids, visible_uids and visible_gids; a null or
		// empty array sends nothing.
		if (reids != null && reids.length > 0) {
			sb = new StringBuilder();
			sb.append(Arrays.toString(reids));
			arrayStr = sb.substring(1, sb.length() - 1);
			formParams.put("ref_eids", new com.zendarel.ta.lib.datadroid.network.HttpConstants.MultipartPart(arrayStr));
		}

		// ref_eid and ref_sid are sent only when positive; template_id and template_content only
		// when non-null.
		if (request.getLong("ref_eid") > 0)
			formParams.put("ref_eid", new com.zendarel.ta.lib.datadroid.network.HttpConstants.MultipartPart(request.getLongAsString("ref_eid")));
		if (request.getLong("ref_sid") > 0)
			formParams.put("ref_sid", new com.zendarel.ta.lib.datadroid.network.HttpConstants.MultipartPart(request.getLongAsString("ref_sid")));

		String templateId = request.getString("template_id");
		if (templateId != null)
			formParams.put("template_id", new com.zendarel.ta.lib.datadroid.network.HttpConstants.MultipartPart(templateId));
		String template_content = request.getString("template_content");
		if (template_content != null)
			formParams.put("template_content", new com.zendarel.ta.lib.datadroid.network.HttpConstants.MultipartPart(
					template_content));

		long[] label_ids = request.getLongArray("label_ids");
		sb = null;
		arrayStr = null;
		if (label_ids != null && label_ids.length > 0) {
			sb = new StringBuilder();
			sb.append(Arrays.toString(label_ids));
			arrayStr = sb.substring(1, sb.length() - 1);
			formParams.put("label_ids", new com.zendarel.ta.lib.datadroid.network.HttpConstants.MultipartPart(arrayStr));
		}

		// 可见类型
		formParams.put("visible_type", new com.zendarel.ta.lib.datadroid.network.HttpConstants.MultipartPart(request
				.getIntAsString("visible_type")));
		long[] visible_uids = request.getLongArray("visible_uids");
		sb = null;
		arrayStr = null;
		if (visible_uids != null && visible_uids.length > 0) {
			sb = new StringBuilder();
			sb.append(Arrays.toString(visible_uids));
			arrayStr = sb.substring(1, sb.length() - 1);
			formParams.put("visible_uids", new com.zendarel.ta.lib.datadroid.network.HttpConstants.MultipartPart(arrayStr));
		}

		long[] visible_gids = request.getLongArray("visible_gids");
		sb = null;
		arrayStr = null;
		if (visible_gids != null && visible_gids.length > 0) {
			sb = new StringBuilder();
			sb.append(Arrays.toString(visible_gids));
			arrayStr = sb.substring(1, sb.length() - 1);
			formParams.put("visible_gids", new com.zendarel.ta.lib.datadroid.network.HttpConstants.MultipartPart(arrayStr));

		}

		// set_d_i_type is always the constant "2". visible_type, duration_type, distance_type,
		// send_note and can_discover_repeatedly are always sent from the request, whatever their
		// values.
		formParams.put("set_d_i_type", new com.zendarel.ta.lib.datadroid.network.HttpConstants.MultipartPart("2"));
		String start_time = request.getString("start_time");
		if (start_time != null)
			formParams.put("start_time", new com.zendarel.ta.lib.datadroid.network.HttpConstants.MultipartPart(start_time));

		formParams.put("duration_type", new com.zendarel.ta.lib.datadroid.network.HttpConstants.MultipartPart(request
				.getIntAsString("duration_type")));

		// 位置信息字段
		Location location = (Location) request.getParcelable("location");
		if (location != null) {
			// Coordinates are sent only when coordinateType is positive, and then all three
			// together. The province, city, region and address strings are each sent when
			// non-null, regardless of coordinateType.
			if (location.coordinateType > 0) {
				formParams.put("coordinate_type", new com.zendarel.ta.lib.datadroid.network.HttpConstants.MultipartPart(String
						.valueOf(location.coordinateType)));
				formParams.put("longitude", new com.zendarel.ta.lib.datadroid.network.HttpConstants.MultipartPart(String
						.valueOf(location.longitude)));
				formParams.put("latitude", new com.zendarel.ta.lib.datadroid.network.HttpConstants.MultipartPart(String
						.valueOf(location.latitude)));
			}
			if (location.province != null)
				formParams.put("province",
						new com.zendarel.ta.lib.datadroid.network.HttpConstants.MultipartPart(location.province));
			if (location.city != null)
				formParams.put("city", new com.zendarel.ta.lib.datadroid.network.HttpConstants.MultipartPart(location.city));
			if (location.region != null)
				formParams.put("region", new com.zendarel.ta.lib.datadroid.network.HttpConstants.MultipartPart(location.region));
			if (location.address != null)
				formParams.put("address", new com.zendarel.ta.lib.datadroid.network.HttpConstants.MultipartPart(location.address));
		}

		formParams.put("distance_type", new com.zendarel.ta.lib.datadroid.network.HttpConstants.MultipartPart(request
				.getIntAsString("distance_type")));
		String message = request.getString("message");
		if (message != null)
			formParams.put("message", new com.zendarel.ta.lib.datadroid.network.HttpConstants.MultipartPart(message));
		formParams.put("send_note", new com.zendarel.ta.lib.datadroid.network.HttpConstants.MultipartPart(request
				.getBooleanAsString("send_note")));
		formParams.put("can_discover_repeatedly", new com.zendarel.ta.lib.datadroid.network.HttpConstants.MultipartPart(request
				.getBooleanAsString("can_discover_repeatedly")));
		// 片段创建时间
		if (request.getLong("create_time") > 0)
			formParams.put("create_time", new com.zendarel.ta.lib.datadroid.network.HttpConstants.MultipartPart(request
					.getLongAsString("create_time")));

		CachedRequestTask task = new CachedRequestTask(context, url, request);
		// Unlike the other operations here, no setMethod call is made; the upload goes through
		// setMultipartParams and executeMultipart.
		task.setMultipartParams(formParams);
		HashMap<String, String> submitParams = new HashMap<String, String>(1);
		// The network type is read once, before the upload, and attached to every analytics event
		// from this call under the key "network".
		submitParams.put("network", NetworkStateMonitor.getNetworkState()
				.getNetworkType());
		long start = System.currentTimeMillis();
		// The analytics duration is in whole seconds, truncated: 2999 ms is reported as 2. It is
		// recorded once on success, before parsing, or once when the upload throws, which is
		// then rethrown.
		try {
			apiResult = task.executeMultipart();

			com.umeng.analytics.MobclickAgent.onEventValue(MyApplication.getInstance(), "hide_api_procedure",
					submitParams, (int) (System.currentTimeMillis() - start)
							/ 1000);

			return parseResponse(context, apiResult.body);
		} catch (com.zendarel.ta.lib.datadroid.exception.ConnectionException e) {
			com.umeng.analytics.MobclickAgent.onEventValue(MyApplication.getInstance(), "hide_api_procedure",
					submitParams, (int) (System.currentTimeMillis() - start)
							/ 1000);
			throw e;
		}
	}

	/**
	 * Any failure while reading the response is logged and rethrown as a DataException with one
	 * localized message. The summary is parsed only when isSystemError() returns true and data is
	 * present.
	 */
	private Bundle parseResponse(Context context, String response)
			throws com.zendarel.ta.lib.datadroid.exception.DataException {
		Bundle bundle = new Bundle();

		SegmentSummary summary = null;
		StateCode retCode = null;
		try {
			ApiResponse apiResponse = new ApiResponse(response);
			retCode = new StateCode(apiResponse.getRetCode());

			if (retCode.isSystemError()) {
				JSONObject data = apiResponse.getData();
				if (data != null)
					summary = SegmentSummary.parse(data);
			}

		} catch (JSONException e) {
			Logger.warn(e);
			throw new com.zendarel.ta.lib.datadroid.exception.DataException(context
					.getString(R.string.execption_data_error));
		} catch (Exception e) {
			Logger.warn(e);
			throw new com.zendarel.ta.lib.datadroid.exception.DataException(context
					.getString(R.string.execption_data_error));
		}

		// retCode is always stored, while segment_summary is added only when a summary was parsed.
		bundle.putParcelable(ResponseKeys.retCode, retCode);
		if (summary != null)
			bundle.putParcelable("segment_summary", summary);
		return bundle;

	}
}
