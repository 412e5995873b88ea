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
public class SegmentPublish implements com.zendarel.ta.lib.datadroid.d.d.a_2 {

	/**
	 * Builds one multipart POST. Optional fields are added only when present or above zero. eid,
	 * visible_type, duration_type, distance_type, send_note and can_discover_repeatedly are always
	 * sent.
	 */
	@Override
	public Bundle a(Context context,
			com.zendarel.ta.lib.datadroid.requestmanager.a_2 request)
			throws com.zendarel.ta.lib.datadroid.a.a_2,
			com.zendarel.ta.lib.datadroid.a.c {

		com.zendarel.ta.lib.datadroid.c.b.a_2 apiResult = null;
		String url = UrlConfig.getInstance().apiUrl(request.e());
		HashMap<String, com.zendarel.ta.lib.datadroid.c.b.c> formParams = new HashMap<String, com.zendarel.ta.lib.datadroid.c.b.c>();

		/*
		 * session_id
		 */
		formParams.put("session_id", new com.zendarel.ta.lib.datadroid.c.b.c(
				request.m("session_id")));

		/*
		 * 其他字段
		 */
		if (request.h("uid") > 0)
			formParams.put("uid", new com.zendarel.ta.lib.datadroid.c.b.c(request.i("uid")));

		formParams.put("eid", new com.zendarel.ta.lib.datadroid.c.b.c(request.i("eid")));
		if (request.h("reid") > 0)
			formParams.put("reid", new com.zendarel.ta.lib.datadroid.c.b.c(request.i("reid")));
		if (request.h("spid") > 0)
			formParams.put("spid", new com.zendarel.ta.lib.datadroid.c.b.c(request.i("spid")));

		// Each text becomes its own field, stext0, stext1 and so on, in array order.
		String[] stexts = request.n("stext");
		if (stexts != null && stexts.length > 0) {
			int index = 0;
			for (String stext : stexts) {
				formParams.put("stext" + index, new com.zendarel.ta.lib.datadroid.c.b.c(stext));
				index++;
			}
		}

		// simage part
		int hashcode = request.hashCode();
		// Each image file is located by a name built from request.hashCode() and its index, not
		// from the Attachment; fileName only names the part.
		Parcelable[] attas = request.p("simage");
		if (attas != null) {

			// An OutOfMemoryError stops the loop. Images added before it stay, and the request is
			// still sent with fewer parts.
			try {
				int index = 0;
				for (Parcelable parcelable : attas) {
					String imageName = SegmentPublisher.getInstance()
							.getSegmentImageName(hashcode, index);
					String filePath = FileUtils2.getImageCachePath(
							MyApplication.getInstance(), imageName);
					com.zendarel.ta.lib.datadroid.c.b.c simagePart = new com.zendarel.ta.lib.datadroid.c.b.c();
					simagePart.c = ((Attachment) parcelable).fileName;
					simagePart.d = filePath;
					simagePart.a = 1;
					formParams.put("simage" + index, simagePart);
					index++;
				}
			} catch (OutOfMemoryError e) {
				// 可能抛出OOM错误，忽略
				Logger.debug("pub segment fail. erMsg: %s", "oom");
			}

		}

		// discover_imagepart
		Attachment dio = (Attachment) request.o("discover_image");
		// As with simage, the discover image path is rebuilt from the request hash code.
		if (dio != null) {
			String imageName = SegmentPublisher.getInstance()
					.getDiscImageName(hashcode);
			String filePath = FileUtils2.getImageCachePath(
					MyApplication.getInstance(), imageName);
			com.zendarel.ta.lib.datadroid.c.b.c discover_imagePart = new com.zendarel.ta.lib.datadroid.c.b.c();
			discover_imagePart.c = dio.fileName;
			discover_imagePart.d = filePath;
			discover_imagePart.a = 1;
			formParams.put("discover_image", discover_imagePart);
		}

		// audio part
		Object audio = request.o("saudio");
		if (audio != null) {
			// The whole audio file is read into memory. saudio_length is sent only together with
			// the audio.
			String savePath = ((Attachment) audio).absolutePath();
			byte[] audiobytes = FileUtils2.readFileBytes(new File(savePath));
			formParams.put("saudio",
					new com.zendarel.ta.lib.datadroid.c.b.c(audiobytes, ((Attachment) audio).fileName));
			// 传入音频长度
			formParams.put("saudio_length",
					new com.zendarel.ta.lib.datadroid.c.b.c(request.f("saudio_length")));
		}

		// A negative web_content_type leaves the field out.
		if (request.e("web_content_type") >= 0) {
			formParams.put("web_content_type",
					new com.zendarel.ta.lib.datadroid.c.b.c(request.f("web_content_type")));
		}
		String webUrl = request.m("web_url");
		if (webUrl != null) {
			formParams.put("web_url", new com.zendarel.ta.lib.datadroid.c.b.c(webUrl));
		}

		String webTitle = request.m("web_title");
		if (webTitle != null) {
			formParams.put("web_title", new com.zendarel.ta.lib.datadroid.c.b.c(webTitle));
		}
		String webDigest = request.m("web_digest");
		if (webDigest != null) {
			formParams.put("web_digest", new com.zendarel.ta.lib.datadroid.c.b.c(webDigest));
		}

		Attachment webThumAttachment = (Attachment) request
				.o("web_thum_image");
		// Unlike the images above, this part uses the attachment's own path.
		if (webThumAttachment != null) {
			com.zendarel.ta.lib.datadroid.c.b.c multipartPart = new com.zendarel.ta.lib.datadroid.c.b.c();
			multipartPart.c = webThumAttachment.fileName;
			multipartPart.d = webThumAttachment.absolutePath();
			multipartPart.a = 1;
			formParams.put("web_thum_image", multipartPart);
		}

		long[] reids = request.j("ref_eids");
		StringBuilder sb = null;
		String arrayStr = null;
		if (reids != null && reids.length > 0) {
			sb = new StringBuilder();
			sb.append(Arrays.toString(reids));
			// Arrays.toString of [4, 9] is "[4, 9]"; trimming both ends sends "4, 9". A null or
			// empty array omits the key, here and for the lists below.
			arrayStr = sb.substring(1, sb.length() - 1);
			formParams.put("ref_eids", new com.zendarel.ta.lib.datadroid.c.b.c(arrayStr));
		}

		// ref_eid and ref_sid are each optional, sent only when above zero, independently of
		// ref_eids.
		if (request.h("ref_eid") > 0)
			formParams.put("ref_eid", new com.zendarel.ta.lib.datadroid.c.b.c(request.i("ref_eid")));
		if (request.h("ref_sid") > 0)
			formParams.put("ref_sid", new com.zendarel.ta.lib.datadroid.c.b.c(request.i("ref_sid")));

		String templateId = request.m("template_id");
		if (templateId != null)
			formParams.put("template_id", new com.zendarel.ta.lib.datadroid.c.b.c(templateId));
		String template_content = request.m("template_content");
		if (template_content != null)
			formParams.put("template_content", new com.zendarel.ta.lib.datadroid.c.b.c(
					template_content));

		long[] label_ids = request.j("label_ids");
		sb = null;
		arrayStr = null;
		if (label_ids != null && label_ids.length > 0) {
			sb = new StringBuilder();
			sb.append(Arrays.toString(label_ids));
			arrayStr = sb.substring(1, sb.length() - 1);
			formParams.put("label_ids", new com.zendarel.ta.lib.datadroid.c.b.c(arrayStr));
		}

		// 可见类型
		formParams.put("visible_type", new com.zendarel.ta.lib.datadroid.c.b.c(request
				.f("visible_type")));
		long[] visible_uids = request.j("visible_uids");
		sb = null;
		arrayStr = null;
		if (visible_uids != null && visible_uids.length > 0) {
			sb = new StringBuilder();
			sb.append(Arrays.toString(visible_uids));
			arrayStr = sb.substring(1, sb.length() - 1);
			formParams.put("visible_uids", new com.zendarel.ta.lib.datadroid.c.b.c(arrayStr));
		}

		long[] visible_gids = request.j("visible_gids");
		sb = null;
		arrayStr = null;
		if (visible_gids != null && visible_gids.length > 0) {
			sb = new StringBuilder();
			sb.append(Arrays.toString(visible_gids));
			arrayStr = sb.substring(1, sb.length() - 1);
			formParams.put("visible_gids", new com.zendarel.ta.lib.datadroid.c.b.c(arrayStr));

		}

		formParams.put("set_d_i_type", new com.zendarel.ta.lib.datadroid.c.b.c("2"));
		String start_time = request.m("start_time");
		if (start_time != null)
			formParams.put("start_time", new com.zendarel.ta.lib.datadroid.c.b.c(start_time));

		formParams.put("duration_type", new com.zendarel.ta.lib.datadroid.c.b.c(request
				.f("duration_type")));

		// 位置信息字段
		Location location = (Location) request.o("location");
		if (location != null) {
			// The three coordinate fields are sent as a group, and only when coordinateType is
			// above zero. The place names are sent independently.
			if (location.coordinateType > 0) {
				formParams.put("coordinate_type", new com.zendarel.ta.lib.datadroid.c.b.c(String
						.valueOf(location.coordinateType)));
				formParams.put("longitude", new com.zendarel.ta.lib.datadroid.c.b.c(String
						.valueOf(location.longitude)));
				formParams.put("latitude", new com.zendarel.ta.lib.datadroid.c.b.c(String
						.valueOf(location.latitude)));
			}
			if (location.province != null)
				formParams.put("province",
						new com.zendarel.ta.lib.datadroid.c.b.c(location.province));
			if (location.city != null)
				formParams.put("city", new com.zendarel.ta.lib.datadroid.c.b.c(location.city));
			if (location.region != null)
				formParams.put("region", new com.zendarel.ta.lib.datadroid.c.b.c(location.region));
			if (location.address != null)
				formParams.put("address", new com.zendarel.ta.lib.datadroid.c.b.c(location.address));
		}

		formParams.put("distance_type", new com.zendarel.ta.lib.datadroid.c.b.c(request
				.f("distance_type")));
		String message = request.m("message");
		if (message != null)
			formParams.put("message", new com.zendarel.ta.lib.datadroid.c.b.c(message));
		formParams.put("send_note", new com.zendarel.ta.lib.datadroid.c.b.c(request
				.d("send_note")));
		formParams.put("can_discover_repeatedly", new com.zendarel.ta.lib.datadroid.c.b.c(request
				.d("can_discover_repeatedly")));
		// 片段创建时间
		if (request.h("create_time") > 0)
			formParams.put("create_time", new com.zendarel.ta.lib.datadroid.c.b.c(request
					.i("create_time")));

		CachedRequestTask task = new CachedRequestTask(context, url, request);
		task.setMultipartParams(formParams);
		HashMap<String, String> submitParams = new HashMap<String, String>(1);
		// The network state is taken before the upload starts.
		submitParams.put("network", NetworkStateMonitor.getNetworkState()
				.isNetworkAvailable());
		long start = System.currentTimeMillis();
		// The analytics duration is in whole seconds, truncated: 2999 ms is reported as 2. It is
		// recorded once on success, before parsing, or once when the upload throws a_2, which is
		// then rethrown.
		try {
			apiResult = task.executeMultipart();

			com.umeng.a.f.a(MyApplication.getInstance(), "hide_api_procedure",
					submitParams, (int) (System.currentTimeMillis() - start)
							/ 1000);

			// A parse failure here throws after the success timing has already been recorded.
			return parseResponse(context, apiResult.b);
		} catch (com.zendarel.ta.lib.datadroid.a.a_2 e) {
			com.umeng.a.f.a(MyApplication.getInstance(), "hide_api_procedure",
					submitParams, (int) (System.currentTimeMillis() - start)
							/ 1000);
			throw e;
		}
	}

	/**
	 * Data is parsed only when isSystemError() is true; otherwise only retCode is returned. Every
	 * parse failure becomes the same data-error exception.
	 */
	private Bundle parseResponse(Context context, String response)
			throws com.zendarel.ta.lib.datadroid.a.c {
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
			throw new com.zendarel.ta.lib.datadroid.a.c(context
					.getString(R.string.execption_data_error));
		} catch (Exception e) {
			Logger.warn(e);
			throw new com.zendarel.ta.lib.datadroid.a.c(context
					.getString(R.string.execption_data_error));
		}

		bundle.putParcelable(ResponseKeys.retCode, retCode);
		// segment_summary is absent when there was no data, so callers must check for it.
		if (summary != null)
			bundle.putParcelable("segment_summary", summary);
		return bundle;

	}
}
