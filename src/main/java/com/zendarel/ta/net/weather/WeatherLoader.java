/*
 * Posts a weather query for one city and converts the reply into a Bundle. execute copies session
 * id, uid and city name from the request into POST parameters, sends them through
 * CachedRequestTask and hands the body to parseWeather. parseWeather wraps the body in ApiResponse
 * and keeps its return code as a StateCode. It parses a WeatherProfile from the data object only
 * when isSystemError() returns true and that object exists. The return code is stored under
 * ResponseKeys.retCode on every successful parse, while the "weather_profile" key appears only
 * when a profile was built.
 */
package com.zendarel.ta.net.weather;

import android.content.Context;
import android.os.Bundle;

import com.zendarel.ta.R;
import com.zendarel.ta.lib.datadroid.exception.DataException;
import com.zendarel.ta.lib.datadroid.network.HttpConstants;
import com.zendarel.ta.lib.datadroid.service.RequestService;
import com.zendarel.ta.lib.log.Logger;
import com.zendarel.ta.net.urls.UrlConfig;
import com.zendarel.ta.net.keys.ResponseKeys;
import com.zendarel.ta.net.model.ApiResponse;
import com.zendarel.ta.net.model.StateCode;
import com.zendarel.ta.net.model.item.weather.WeatherProfile;
import com.zendarel.ta.net.executor.CachedRequestTask;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class WeatherLoader implements RequestService.Operation {

	/**
	 * 取天气信息
	 */
	@Override
	public Bundle execute(Context context, com.zendarel.ta.lib.datadroid.requestmanager.Request request)
			throws com.zendarel.ta.lib.datadroid.exception.ConnectionException, DataException {

		String url = UrlConfig.getInstance().apiUrl(request.getApiName());

		HashMap<String, String> extraParams = new HashMap<String, String>();
		extraParams.put("session_id", request.getString("session_id"));
		// The uid is read with getLongAsString, so every parameter in the form is a string.
		extraParams.put("uid", request.getLongAsString("uid"));
		extraParams.put("city_name", request.getString("city_name"));

		CachedRequestTask task = new CachedRequestTask(context, url, request);
		task.setMethod(HttpConstants.HttpMethod.POST);
		task.setParameters(extraParams);

		String weather = task.execute().body;
		return parseWeather(context, weather);
	}

	/**
	 * 解析天气信息
	 */
	private Bundle parseWeather(Context context, String weather) throws DataException {

		Bundle result = new Bundle();

		StateCode retCode = null;
		WeatherProfile weatherProfile = null;
		try {
			ApiResponse apiResponse = new ApiResponse(weather);
			retCode = new StateCode(apiResponse.getRetCode());
			// The profile is read only on this branch; for any other code the Bundle carries just
			// the return code.
			if (retCode.isSystemError()) {
				JSONObject root = apiResponse.getData();
				// A reply without a data object leaves weatherProfile null instead of failing.
				if (root != null) {
					weatherProfile = WeatherProfile.parse(root);
				}
			}
		} catch (JSONException e) {
			Logger.warn(e);
			throw new DataException(context.getString(R.string.execption_data_error));
		} catch (Exception e) {
			Logger.warn(e);
			throw new DataException(context.getString(R.string.execption_data_error));
		}

		// Reaching here means no exception was thrown, so retCode was assigned before the branch
		// above.
		result.putParcelable(ResponseKeys.retCode, retCode);
		if (weatherProfile != null) {
			result.putParcelable("weather_profile", weatherProfile);
		}

		return result;
	}
}
