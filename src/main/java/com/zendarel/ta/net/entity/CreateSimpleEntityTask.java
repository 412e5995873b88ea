package com.zendarel.ta.net.entity;

import android.content.Context;
import android.os.Bundle;

import com.zendarel.ta.R;
import com.zendarel.ta.lib.datadroid.exception.c;
import com.zendarel.ta.lib.datadroid.c.b;
import com.zendarel.ta.lib.log.Logger;
import com.zendarel.ta.net.executor.CachedRequestTask;
import com.zendarel.ta.net.keys.ResponseKeys;
import com.zendarel.ta.net.model.ApiResponse;
import com.zendarel.ta.net.model.StateCode;
import com.zendarel.ta.net.model.item.entity.EntitySimpleProfile;
import com.zendarel.ta.net.model.item.lbs.Location;
import com.zendarel.ta.net.urls.UrlConfig;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Creates an entity from type, sub-type, name and an optional location. The Bundle holds the
 * StateCode and, when entity data comes back, an EntitySimpleProfile under "entity_profile".
 */
public class CreateSimpleEntityTask implements com.zendarel.ta.lib.datadroid.d.d.a_2 {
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

        urlParams.put("etype", new b.c(request.f("etype")));
		urlParams.put("sub_etype", new b.c(
				request.f("sub_etype")));
        urlParams.put("ename", new b.c(request
                .m("ename")));

		Location location = (Location) request.o("location");

		if (location != null) {
			// Coordinates go as a group only when coordinateType is positive. Province, city,
			// region and address are each sent whenever they are non-null.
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
		
		CachedRequestTask requestTask = new CachedRequestTask(context, url,
				request);
		// This is sent as multipart like CreateEntityTask, even though no file part is added here.
		// Unlike that task, no request duration is reported.
		requestTask.setMultipartParams(urlParams);
		
		b.a_2 result = requestTask.upload();
		return parseResponse(context, result.b);
	}

	private Bundle parseResponse(Context context, String response)
			throws c {
		Bundle bundle = new Bundle();

		StateCode stateCode;
		// Stays null without entity data, which leaves the "entity_profile" key out, so callers
		// must check for it.
		EntitySimpleProfile profile = null;

		try {
			ApiResponse apiResponse = new ApiResponse(response);

			stateCode = new StateCode(apiResponse.getRetCode());
			
			if (stateCode.isSystemError()) {
				JSONObject entityJson = apiResponse.getData();
				
				if (entityJson != null) {
					profile = EntitySimpleProfile.parse(entityJson);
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
			bundle.putParcelable("entity_profile", profile);
		}

		return bundle;
	}
}
