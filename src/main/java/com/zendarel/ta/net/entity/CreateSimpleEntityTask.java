/*
 * Creates an entity from a type, a name and an optional location. execute builds multipart parts
 * from the request and sends them with executeMultipart. parseResponse turns the body into a
 * StateCode and, when available, an EntitySimpleProfile. The returned Bundle always holds the
 * StateCode under ResponseKeys.retCode, holds the profile under "entity_profile" only if one was
 * parsed, and an unreadable body becomes a DataException.
 */
package com.zendarel.ta.net.entity;

import android.content.Context;
import android.os.Bundle;

import com.zendarel.ta.R;
import com.zendarel.ta.lib.datadroid.exception.DataException;
import com.zendarel.ta.lib.datadroid.network.HttpConstants;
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

public class CreateSimpleEntityTask implements com.zendarel.ta.lib.datadroid.service.RequestService.Operation {
	@Override
	public Bundle execute(Context context, com.zendarel.ta.lib.datadroid.requestmanager.Request request)
			throws com.zendarel.ta.lib.datadroid.exception.ConnectionException, DataException {
		String url = UrlConfig.getInstance().apiUrl(request.getApiName());

		// This is a multipart form even though every part added here is text.
		HashMap<String, HttpConstants.MultipartPart> urlParams = new HashMap<String, HttpConstants.MultipartPart>();

		urlParams.put("session_id", new HttpConstants.MultipartPart(request
				.getString("session_id")));
		
		// uid is added only when positive.
		if (request.getLong("uid") > 0) {
			urlParams.put("uid", new HttpConstants.MultipartPart(request.getLongAsString("uid")));
		}

        // etype, sub_etype and ename are always included, with no validation here.
        urlParams.put("etype", new HttpConstants.MultipartPart(request.getIntAsString("etype")));
		urlParams.put("sub_etype", new HttpConstants.MultipartPart(
				request.getIntAsString("sub_etype")));
        urlParams.put("ename", new HttpConstants.MultipartPart(request
                .getString("ename")));

		Location location = (Location) request.getParcelable("location");

		if (location != null) {
			// The three coordinate parts go together, and only when coordinateType is positive.
			// Each address part below is added on its own when non-null, independent of the
			// coordinates.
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
		
		CachedRequestTask requestTask = new CachedRequestTask(context, url,
				request);
		requestTask.setMultipartParams(urlParams);
		
		// There is no timing or analytics here; a connection exception propagates straight to the
		// caller.
		HttpConstants.ApiResult result = requestTask.executeMultipart();
		return parseResponse(context, result.body);
	}

	private Bundle parseResponse(Context context, String response)
			throws DataException {
		Bundle bundle = new Bundle();

		StateCode stateCode;
		EntitySimpleProfile profile = null;

		try {
			ApiResponse apiResponse = new ApiResponse(response);

			stateCode = new StateCode(apiResponse.getRetCode());
			
			// Data is parsed into a profile only when isSystemError() returns true and the data
			// object is non-null.
			if (stateCode.isSystemError()) {
				JSONObject entityJson = apiResponse.getData();
				
				if (entityJson != null) {
					profile = EntitySimpleProfile.parse(entityJson);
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

		// The key is absent unless a profile was parsed, so callers must check for it.
		if (profile != null) {
			bundle.putParcelable("entity_profile", profile);
		}

		return bundle;
	}
}
