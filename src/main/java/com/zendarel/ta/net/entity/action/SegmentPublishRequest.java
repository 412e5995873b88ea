/*
 * Publishes a segment as one multipart request built from many optional fields of the Request:
 * text entries, cached images, an audio file, web link data, referenced ids, labels, visibility
 * and notify lists. Optional numeric ids are sent only when above zero and optional strings only
 * when non-null. Id arrays are flattened into comma-separated text. The upload time is reported to
 * MobclickAgent in whole seconds, tagged with the current network type, before parseResponse turns
 * the reply into a Bundle with the return code and an optional SegmentSummary.
 */
package com.zendarel.ta.net.entity.action;

import android.content.Context;
import android.os.Bundle;
import android.os.Parcelable;

import com.zendarel.ta.MyApplication;
import com.zendarel.ta.R;
import com.zendarel.ta.common.helper.SegmentPublisher;
import com.zendarel.ta.lib.datadroid.network.HttpConstants.ApiResult;
import com.zendarel.ta.lib.datadroid.network.HttpConstants.MultipartPart;
import com.zendarel.ta.lib.datadroid.exception.ConnectionException;
import com.zendarel.ta.lib.datadroid.exception.DataException;
import com.zendarel.ta.lib.datadroid.requestmanager.Request;
import com.zendarel.ta.lib.datadroid.service.RequestService.Operation;
import com.zendarel.ta.lib.log.Logger;
import com.zendarel.ta.lib.network.NetworkStateMonitor;
import com.zendarel.ta.lib.util.FileUtils2;
import com.zendarel.ta.net.executor.CachedRequestTask;
import com.zendarel.ta.net.keys.ResponseKeys;
import com.zendarel.ta.net.model.ApiResponse;
import com.zendarel.ta.net.model.StateCode;
import com.zendarel.ta.net.model.item.base.Attachment;
import com.zendarel.ta.net.model.item.entity.segment.SegmentSummary;
import com.zendarel.ta.net.urls.UrlConfig;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.util.Arrays;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class SegmentPublishRequest implements Operation {

	@Override
	public Bundle execute(Context context, Request request) throws ConnectionException, DataException {

		String apiUrl = UrlConfig.getInstance().apiUrl(request.getApiName());
		// The Request's hash code is used below with the image index to name each image file in
		// the cache.
		int requestHash = request.hashCode();

		HashMap<String, MultipartPart> params = new HashMap<String, MultipartPart>();
		params.put("session_id", new MultipartPart(request.getString("session_id")));
		if (request.getLong("uid") > 0L) {
			params.put("uid", new MultipartPart(request.getLongAsString("uid")));
		}
		params.put("eid", new MultipartPart(request.getLongAsString("eid")));
		if (request.getLong("reid") > 0L) {
			params.put("reid", new MultipartPart(request.getLongAsString("reid")));
		}
		if (request.getLong("place_eid") > 0L) {
			params.put("place_eid", new MultipartPart(request.getLongAsString("place_eid")));
		}
		if (request.getLong("spid") > 0L) {
			params.put("spid", new MultipartPart(request.getLongAsString("spid")));
		}
		String[] stexts = request.getStringArray("stext");
		if (stexts != null && stexts.length > 0) {
			int segmentListIndex = 0;
			// Each text becomes its own part keyed by position, so three texts give stext0, stext1
			// and stext2.
			for (String stext : stexts) {
				params.put("stext" + segmentListIndex, new MultipartPart(stext));
				segmentListIndex++;
			}
		}
		// Images are sent as file parts that point at the image cache, not as bytes held in
		// memory.
		Parcelable[] sImages = request.getParcelableArray("simage");
		if (sImages != null) {
			try {
				int i = 0;
				for (Parcelable sImage : sImages) {
					// The cache name comes from SegmentPublisher for this request hash and index
					// i, so the file must already be cached under that name for the upload to find
					// it.
					String sImageName = SegmentPublisher.getInstance().getSegmentImageName(requestHash, i);
					String localImagePath = FileUtils2.getImageCachePath(MyApplication.getInstance(), sImageName);
					MultipartPart sImageParam = new MultipartPart();
					// Only the file name is taken from the Attachment; the path comes from the
					// cache lookup above.
					sImageParam.fileName = ((Attachment) sImage).fileName;
					sImageParam.filePath = localImagePath;
					sImageParam.type = 1; // file
					params.put("simage" + i, sImageParam);
					i++;
				}
			} catch (OutOfMemoryError e) {
				Logger.debug("pub segment fail. erMsg: %s", "oom");
			}
		}
		Attachment saudioAttachment = (Attachment) request.getParcelable("saudio");
		if (saudioAttachment != null) {
			String localAudioPath = saudioAttachment.absolutePath();
			// The whole audio file is read into memory and sent as bytes.
			byte[] saudioBytes = FileUtils2.readFileBytes(new File(localAudioPath));
			params.put("saudio", new MultipartPart(saudioBytes, saudioAttachment.fileName));
			// saudio_length is sent only when an audio attachment is present.
			params.put("saudio_length", new MultipartPart(request.getIntAsString("saudio_length")));
		}
		// A value of zero is sent here, unlike the id fields, which need to be above zero.
		if (request.getInt("web_content_type") >= 0) {
			params.put("web_content_type", new MultipartPart(request
					.getIntAsString("web_content_type")));
		}
		String webUrl = request.getString("web_url");
		if (webUrl != null) {
			params.put("web_url", new MultipartPart(webUrl));
		}
		String webTitle = request.getString("web_title");
		if (webTitle != null) {
			params.put("web_title", new MultipartPart(webTitle));
		}
		String webDigest = request.getString("web_digest");
		if (webDigest != null) {
			params.put("web_digest", new MultipartPart(webDigest));
		}
		// The web thumbnail is a file part that uses the attachment's own absolute path rather
		// than the image cache.
		Attachment webThumImageAttachment = (Attachment) request.getParcelable("web_thum_image");
		if (webThumImageAttachment != null) {
			MultipartPart thumImageParam = new MultipartPart();
			thumImageParam.fileName = webThumImageAttachment.fileName;
			thumImageParam.filePath = webThumImageAttachment.absolutePath();
			thumImageParam.type = 1;
			params.put("web_thum_image", thumImageParam);
		}
		long[] refEIDS = request.getLongArray("ref_eids");
		if (refEIDS != null && refEIDS.length > 0) {
			// Arrays.toString gives "[4, 7, 9]", and dropping the first and last characters leaves
			// "4, 7, 9", with a space after each comma; the same flattening is used for label,
			// visible and notify ids.
			String refEIDSString = Arrays.toString(refEIDS);
			String refEIDSValue = refEIDSString.substring(1, refEIDSString.length() - 1);
			params.put("ref_eids", new MultipartPart(refEIDSValue));
		}
		if (request.getLong("ref_eid") > 0L) {
			params.put("ref_eid", new MultipartPart(request.getLongAsString("ref_eid")));
		}
		if (request.getLong("ref_sid") > 0L) {
			params.put("ref_sid", new MultipartPart(request.getLongAsString("ref_sid")));
		}
		String templateId = request.getString("template_id");
		if (templateId != null) {
			params.put("template_id", new MultipartPart(templateId));
		}
		String templateContent = request.getString("template_content");
		if (templateContent != null) {
			params.put("template_content", new MultipartPart(templateContent));
		}
		long[] labelIDs = request.getLongArray("label_ids");
		if (labelIDs != null && labelIDs.length > 0) {
			String labelIDSString = Arrays.toString(labelIDs);
			String labelIDSValue = labelIDSString.substring(1, labelIDSString.length() - 1);
			params.put("label_ids", new MultipartPart(labelIDSValue));
		}
		// visible_type is always sent; the uid and gid lists are added only when non-empty.
		params.put("visible_type", new MultipartPart(request.getIntAsString("visible_type")));
		long[] visibleUIDs = request.getLongArray("visible_uids");
		if (visibleUIDs != null && visibleUIDs.length > 0) {
			String visibleUIDsString = Arrays.toString(visibleUIDs);
			String visibleUIDsValue = visibleUIDsString.substring(1, visibleUIDsString.length() - 1);
			params.put("visible_uids", new MultipartPart(visibleUIDsValue));
		}
		long[] visibleGIDs = request.getLongArray("visible_gids");
		if (visibleGIDs != null && visibleGIDs.length > 0) {
			String visibleGIDsString = Arrays.toString(visibleGIDs);
			String visibleGIDsValue = visibleGIDsString.substring(1, visibleGIDsString.length() - 1);
			params.put("visible_gids", new MultipartPart(visibleGIDsValue));
		}
		long[] notifyUIDs = request.getLongArray("notify_uids");
		if (notifyUIDs != null && notifyUIDs.length > 0) {
			String notifyUIDsString = Arrays.toString(notifyUIDs);
			String notifyUIDsValue = notifyUIDsString.substring(1, notifyUIDsString.length() - 1);
			params.put("notify_uids", new MultipartPart(notifyUIDsValue));
		}
		if (request.getLong("create_time") > 0L) {
			params.put("create_time", new MultipartPart(request.getLongAsString("create_time")));
		}
		CachedRequestTask requestTask = new CachedRequestTask(context, apiUrl, request);
		requestTask.setMultipartParams(params);

		HashMap<String, String> em = new HashMap<String, String>(1);
		// The single map entry tags the timing event with the network type at send time.
		em.put("network", NetworkStateMonitor.getNetworkState().getNetworkType());
		final long beginTime = System.currentTimeMillis();
		ApiResult apiResult = null;
		try {
			apiResult = requestTask.executeMultipart();
			final long endTime = System.currentTimeMillis();
			// The cast applies before the division, so elapsed milliseconds become an int and then
			// whole seconds; 2,500 ms is reported as 2 and anything under one second as 0.
			MobclickAgent.onEventValue(MyApplication.getInstance(), "pub_seg_api_procedure", em, (int) (endTime - beginTime) / 1000);
		} catch (ConnectionException e) {
			final long endTime = System.currentTimeMillis();
			MobclickAgent.onEventValue(MyApplication.getInstance(), "pub_seg_api_procedure", em, (int) (endTime - beginTime) / 1000);
			throw e;
		}

		return parseResponse(context, apiResult.body);
	}

	/**
	 * Any exception inside the try is logged and rethrown as one localized DataException.
	 */
	private Bundle parseResponse(Context context, String response) throws DataException {
		Bundle bundle = new Bundle();
		StateCode newRetCode = null;
		SegmentSummary segmentSummary = null;
		try {
			ApiResponse apiResponse = new ApiResponse(response);
			newRetCode = new StateCode(apiResponse.getRetCode());
			// A SegmentSummary is parsed only when isSystemError() returns true and the data
			// object is non-null.
			if (newRetCode.isSystemError()) {
				JSONObject jsonData = apiResponse.getData();
				if (jsonData != null) {
					segmentSummary = SegmentSummary.parse(jsonData);
				}
			}

		} catch (JSONException e) {
			Logger.warn(e);
			throw new DataException(context.getString(R.string.execption_data_error));
		} catch (Exception e) {
			Logger.warn(e);
			throw new DataException(context.getString(R.string.execption_data_error));
		}

		bundle.putParcelable(ResponseKeys.retCode, newRetCode);
		// The segment_summary key is left out when nothing was parsed.
		if (segmentSummary != null) {
			bundle.putParcelable("segment_summary", segmentSummary);
		}
		return bundle;
	}

}
