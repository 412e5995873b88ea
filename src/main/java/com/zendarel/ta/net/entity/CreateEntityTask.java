/*
 * Creates an entity, optionally with an avatar upload. execute turns request fields into multipart
 * parts, adding optional ones only when present, then sends them with executeMultipart and times
 * the call for an analytics event. parseResponse reads the return code and, when
 * StateCode.isSystemError() returns true and a data object exists, parses that object into a
 * UserRelatedEntityProfile. The Bundle carries the StateCode under ResponseKeys.retCode and, if
 * parsed, the profile under "user_related_entity_profile". Connection errors propagate after the
 * event is logged, and malformed responses become a DataException.
 */
package com.zendarel.ta.net.entity;

import android.content.Context;
import android.os.Bundle;

import com.zendarel.ta.MyApplication;
import com.zendarel.ta.R;
import com.zendarel.ta.lib.datadroid.exception.DataException;
import com.zendarel.ta.lib.datadroid.network.HttpConstants;
import com.zendarel.ta.lib.log.Logger;
import com.zendarel.ta.lib.network.NetworkStateMonitor;
import com.zendarel.ta.net.executor.CachedRequestTask;
import com.zendarel.ta.net.keys.ResponseKeys;
import com.zendarel.ta.net.model.ApiResponse;
import com.zendarel.ta.net.model.StateCode;
import com.zendarel.ta.net.model.item.base.Attachment;
import com.zendarel.ta.net.model.item.lbs.Location;
import com.zendarel.ta.net.model.item.user.UserRelatedEntityProfile;
import com.zendarel.ta.net.urls.UrlConfig;

import java.util.Arrays;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class CreateEntityTask implements com.zendarel.ta.lib.datadroid.service.RequestService.Operation {
	@Override
	public Bundle execute(Context context, com.zendarel.ta.lib.datadroid.requestmanager.Request request)
			throws com.zendarel.ta.lib.datadroid.exception.ConnectionException, DataException {
		String url = UrlConfig.getInstance().apiUrl(request.getApiName());

		// Multipart parts are used rather than plain strings because the map may carry the
		// avatar's raw bytes alongside the text fields.
		HashMap<String, HttpConstants.MultipartPart> urlParams = new HashMap<String, HttpConstants.MultipartPart>();

		urlParams.put("session_id", new HttpConstants.MultipartPart(request
				.getString("session_id")));
		
		// uid is added only when positive.
		if (request.getLong("uid") > 0) {
			urlParams.put("uid", new HttpConstants.MultipartPart(request.getLongAsString("uid")));
		}
		
		// ebranch, etype, sub_etype and ename are always included; no check is made on their
		// values here.
		urlParams.put("ebranch", new HttpConstants.MultipartPart(request.getIntAsString("ebranch")));
        urlParams.put("etype", new HttpConstants.MultipartPart(request.getIntAsString("etype")));
		urlParams.put("sub_etype", new HttpConstants.MultipartPart(
				request.getIntAsString("sub_etype")));
        urlParams.put("ename", new HttpConstants.MultipartPart(request
                .getString("ename")));
        
        Attachment avatar = (Attachment) request
                .getParcelable("eavatar");
        
        // The avatar part is added only when an Attachment exists with a non-empty file name and
        // non-empty data; otherwise the request goes out with no eavatar key.
        if (avatar != null) {
            if (avatar.fileName != null && avatar.fileName.length() > 0) {
                if (avatar.fileData != null && avatar.fileData.length > 0) {
                    urlParams.put("eavatar", new HttpConstants.MultipartPart(
                            avatar.fileData,
                            avatar.fileName));
                }
            }
        }
		
		String mood = request.getString("mood");

		// mood is optional; a null mood omits the part, while an empty string is still sent.
		if (mood != null) {
			urlParams.put("mood", new HttpConstants.MultipartPart(mood));
		}

		Location location = (Location) request.getParcelable("location");

		if (location != null) {
			// Coordinates are sent as a group of three, and only when coordinateType is positive.
			// The address fields below are checked one by one and do not depend on it, so a
			// location with only a city still sends city.
			if (location.coordinateType > 0) {
				urlParams.put("coordinate_type", new HttpConstants.MultipartPart(
						String.valueOf(location.coordinateType)));
				urlParams.put("longitude", new HttpConstants.MultipartPart(
						String.valueOf(location.longitude)));
				urlParams.put("latitude", new HttpConstants.MultipartPart(
						String.valueOf(location.latitude)));
			}

			if (location.province != null) {
				urlParams.put("province", new HttpConstants.MultipartPart(location.province));
			}

			if (location.city != null) {
				urlParams.put("city", new HttpConstants.MultipartPart(location.city));
			}

			if (location.region != null) {
				urlParams.put("region", new HttpConstants.MultipartPart(location.region));
			}

			if (location.address != null) {
				urlParams.put("address", new HttpConstants.MultipartPart(location.address));
			}
		}
        
        // owner_type and visible_type are always sent, while their id lists are optional.
        urlParams.put("owner_type", new HttpConstants.MultipartPart(
                request.getIntAsString("owner_type")));
        
        // id lists are sent comma-separated, without the brackets of Arrays.toString
        long[] ownerUids = request.getLongArray("owner_uids");
        String ownerUidList = null;
        
        // A null or empty array omits the part. For owner_uids {3, 7}, Arrays.toString gives "[3,
        // 7]" and the substring drops the first and last characters, sending "3, 7" with a space
        // after each comma.
        if (ownerUids != null && ownerUids.length > 0) {
            ownerUidList = Arrays.toString(ownerUids);
            ownerUidList = ownerUidList.substring(1, ownerUidList.length() - 1);
            urlParams.put("owner_uids", new HttpConstants.MultipartPart(ownerUidList));
        }
		
		urlParams.put("visible_type", new HttpConstants.MultipartPart(
				request.getIntAsString("visible_type")));
		
		long[] visibleUids = request.getLongArray("visible_uids");
		String visibleUidList = null;
		
		// Uses the same trimming as owner_uids. Each list is checked on its own, so any subset of
		// the lists may appear in the request.
		if (visibleUids != null && visibleUids.length > 0) {
			visibleUidList = Arrays.toString(visibleUids);
			visibleUidList = visibleUidList.substring(1, visibleUidList.length() - 1);
			urlParams.put("visible_uids", new HttpConstants.MultipartPart(visibleUidList));
		}
		
		long[] visibleGids = request.getLongArray("visible_gids");
		String visibleGidList = null;
		
		if (visibleGids != null && visibleGids.length > 0) {
			visibleGidList = Arrays.toString(visibleGids);
			visibleGidList = visibleGidList.substring(1, visibleGidList.length() - 1);
			urlParams.put("visible_gids", new HttpConstants.MultipartPart(visibleGidList));
		}
		
		long[] notifyUids = request.getLongArray("notify_uids");
		String notifyUidList = null;
		
		if (notifyUids != null && notifyUids.length > 0) {
			notifyUidList = Arrays.toString(notifyUids);
			notifyUidList = notifyUidList.substring(1, notifyUidList.length() - 1);
			urlParams.put("notify_uids", new HttpConstants.MultipartPart(notifyUidList));
		}
		
		// is_open is always sent, as the string returned by getBooleanAsString.
		urlParams.put("is_open", new HttpConstants.MultipartPart(request.getBooleanAsString("is_open")));

		CachedRequestTask requestTask = new CachedRequestTask(context, url,
				request);
		requestTask.setMultipartParams(urlParams);

		// One-entry map that tags the analytics event with the current network type.
		HashMap<String, String> eventData = new HashMap<String, String>(
				1);
		eventData.put("network", NetworkStateMonitor.getNetworkState().getNetworkType());

		// the request duration in seconds is reported whether or not the upload succeeds
		long start = System.currentTimeMillis();
		try {
			// The event is sent before parsing, so a response that later fails in parseResponse is
			// still timed and counted.
			HttpConstants.ApiResult result = requestTask.executeMultipart();
			com.umeng.analytics.MobclickAgent.onEventValue(MyApplication.getInstance(),
					"create_entity_api_procedure", eventData,
					(int) (System.currentTimeMillis() - start) / 1000);
			return parseResponse(context, result.body);
		} catch (com.zendarel.ta.lib.datadroid.exception.ConnectionException e) {
			com.umeng.analytics.MobclickAgent.onEventValue(MyApplication.getInstance(),
					"create_entity_api_procedure", eventData,
					(int) (System.currentTimeMillis() - start) / 1000);
			// Rethrown unchanged so the caller still sees the connection failure; the duration has
			// already been reported above.
			throw e;
		}
	}

	private Bundle parseResponse(Context context, String response)
			throws DataException {
		Bundle bundle = new Bundle();

		StateCode stateCode;
		UserRelatedEntityProfile profile = null;

		try {
			ApiResponse apiResponse = new ApiResponse(response);

			stateCode = new StateCode(apiResponse.getRetCode());
			
			// The profile is parsed only when isSystemError() returns true and the data object is
			// non-null; otherwise profile stays null and its key is left out.
			if (stateCode.isSystemError()) {
				JSONObject entityJson = apiResponse.getData();
				
				if (entityJson != null) {
					profile = UserRelatedEntityProfile.parse(entityJson);
				}
			}
		} catch (JSONException e) {
			Logger.warn(e);
			throw new DataException(
					context.getString(R.string.execption_data_error));
		} catch (Exception e) {
			Logger.warn(e);
			throw new DataException(
					context.getString(R.string.execption_data_error));
		}

		bundle.putParcelable(ResponseKeys.retCode, stateCode);

		// Callers must test for this key, because it is absent whenever no data object was parsed.
		if (profile != null) {
			bundle.putParcelable("user_related_entity_profile", profile);
		}

		return bundle;
	}
}
