package com.zendarel.ta.net.entity;

import android.content.Context;
import android.os.Bundle;

import com.zendarel.ta.MyApplication;
import com.zendarel.ta.R;
import com.zendarel.ta.lib.datadroid.exception.c;
import com.zendarel.ta.lib.datadroid.c.b;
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

/**
 * Creates an entity through a multipart upload so an avatar file can travel with the form fields.
 * The Bundle holds the StateCode and, when entity data comes back, a UserRelatedEntityProfile
 * under "user_related_entity_profile".
 */
public class CreateEntityTask implements com.zendarel.ta.lib.datadroid.d.d.a_2 {
	@Override
	public Bundle a(Context context, com.zendarel.ta.lib.datadroid.requestmanager.a_2 request)
			throws com.zendarel.ta.lib.datadroid.a.a_2, c {
		String url = UrlConfig.getInstance().apiUrl(request.e());

		HashMap<String, b.c> urlParams = new HashMap<String, b.c>();

		urlParams.put("session_id", new b.c(request
				.m("session_id")));
		
		if (request.h("uid") > 0) {
			urlParams.put("uid", new b.c(request.i("uid")));
		}
		
		urlParams.put("ebranch", new b.c(request.f("ebranch")));
        urlParams.put("etype", new b.c(request.f("etype")));
		urlParams.put("sub_etype", new b.c(
				request.f("sub_etype")));
        urlParams.put("ename", new b.c(request
                .m("ename")));
        
        Attachment avatar = (Attachment) request
                .o("eavatar");
        
        // The avatar part is added only when both the file name and the bytes are non-empty. An
        // avatar missing either one is dropped without an error.
        if (avatar != null) {
            if (avatar.fileName != null && avatar.fileName.length() > 0) {
                if (avatar.fileData != null && avatar.fileData.length > 0) {
                    urlParams.put("eavatar", new b.c(
                            avatar.fileData,
                            avatar.fileName));
                }
            }
        }
		
		String mood = request.m("mood");

		// A null mood is left out, but an empty string is still sent.
		if (mood != null) {
			urlParams.put("mood", new b.c(mood));
		}

		Location location = (Location) request.o("location");

		if (location != null) {
			// Coordinate type, longitude and latitude are sent together, and only when
			// coordinateType is positive. The address fields below are sent independently of it.
			if (location.coordinateType > 0) {
				urlParams.put("coordinate_type", new b.c(
						String.valueOf(location.coordinateType)));
				urlParams.put("longitude", new b.c(
						String.valueOf(location.longitude)));
				urlParams.put("latitude", new b.c(
						String.valueOf(location.latitude)));
			}

			if (location.province != null) {
				urlParams.put("province", new b.c(location.province));
			}

			if (location.city != null) {
				urlParams.put("city", new b.c(location.city));
			}

			if (location.region != null) {
				urlParams.put("region", new b.c(location.region));
			}

			if (location.address != null) {
				urlParams.put("address", new b.c(location.address));
			}
		}
        
        urlParams.put("owner_type", new b.c(
                request.f("owner_type")));
        
        // id lists are sent comma-separated, without the brackets of Arrays.toString
        long[] ownerUids = request.j("owner_uids");
        String ownerUidList = null;
        
        if (ownerUids != null && ownerUids.length > 0) {
            // For example, {3, 5} becomes "[3, 5]" and then "3, 5", keeping the space after each
            // comma. A null or empty array leaves the parameter out.
            ownerUidList = Arrays.toString(ownerUids);
            ownerUidList = ownerUidList.substring(1, ownerUidList.length() - 1);
            urlParams.put("owner_uids", new b.c(ownerUidList));
        }
		
		urlParams.put("visible_type", new b.c(
				request.f("visible_type")));
		
		long[] visibleUids = request.j("visible_uids");
		String visibleUidList = null;
		
		if (visibleUids != null && visibleUids.length > 0) {
			visibleUidList = Arrays.toString(visibleUids);
			visibleUidList = visibleUidList.substring(1, visibleUidList.length() - 1);
			urlParams.put("visible_uids", new b.c(visibleUidList));
		}
		
		long[] visibleGids = request.j("visible_gids");
		String visibleGidList = null;
		
		if (visibleGids != null && visibleGids.length > 0) {
			visibleGidList = Arrays.toString(visibleGids);
			visibleGidList = visibleGidList.substring(1, visibleGidList.length() - 1);
			urlParams.put("visible_gids", new b.c(visibleGidList));
		}
		
		long[] notifyUids = request.j("notify_uids");
		String notifyUidList = null;
		
		if (notifyUids != null && notifyUids.length > 0) {
			notifyUidList = Arrays.toString(notifyUids);
			notifyUidList = notifyUidList.substring(1, notifyUidList.length() - 1);
			urlParams.put("notify_uids", new b.c(notifyUidList));
		}
		
		urlParams.put("is_open", new b.c(request.d("is_open")));

		CachedRequestTask requestTask = new CachedRequestTask(context, url,
				request);
		requestTask.setMultipartParams(urlParams);

		// Capacity 1 because only the network type is recorded.
		HashMap<String, String> eventData = new HashMap<String, String>(
				1);
		eventData.put("network", NetworkStateMonitor.getNetworkState().getNetworkType());

		// the request duration in seconds is reported whether or not the upload succeeds
		long start = System.currentTimeMillis();
		try {
			b.a_2 result = requestTask.upload();
			// The cast happens before the division, so 2500 ms becomes 2500 / 1000 = 2 and
			// durations are truncated to whole seconds.
			com.umeng.a.f.a(MyApplication.getInstance(),
					"create_entity_api_procedure", eventData,
					(int) (System.currentTimeMillis() - start) / 1000);
			return parseResponse(context, result.b);
		} catch (com.zendarel.ta.lib.datadroid.a.a_2 e) {
			com.umeng.a.f.a(MyApplication.getInstance(),
					"create_entity_api_procedure", eventData,
					(int) (System.currentTimeMillis() - start) / 1000);
			throw e;
		}
	}

	private Bundle parseResponse(Context context, String response)
			throws c {
		Bundle bundle = new Bundle();

		StateCode stateCode;
		// Stays null when no entity data is present, and then the profile key is omitted from the
		// Bundle.
		UserRelatedEntityProfile profile = null;

		try {
			ApiResponse apiResponse = new ApiResponse(response);

			stateCode = new StateCode(apiResponse.getRetCode());
			
			if (stateCode.isSystemError()) {
				JSONObject entityJson = apiResponse.getData();
				
				if (entityJson != null) {
					profile = UserRelatedEntityProfile.parse(entityJson);
				}
			}
		} catch (JSONException e) {
			Logger.warn(e);
			throw new c(
					context.getString(R.string.execption_data_error));
		} catch (Exception e) {
			Logger.warn(e);
			throw new c(
					context.getString(R.string.execption_data_error));
		}

		bundle.putParcelable(ResponseKeys.retCode, stateCode);

		if (profile != null) {
			bundle.putParcelable("user_related_entity_profile", profile);
		}

		return bundle;
	}
}
