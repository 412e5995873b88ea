/*
 * Asks the server whether the user has created or picked something for a given etype and sub_etype
 * pair, and returns the answer as a Bundle. execute posts the session, an optional uid and both
 * type values through a CachedRequestTask. parseResponse reads has_created, has_picked and eid
 * from the reply's data object. It wraps any parse failure in DataException.
 */
package com.zendarel.ta.net.entity;

import android.content.Context;
import android.os.Bundle;

import com.zendarel.ta.R;
import com.zendarel.ta.lib.datadroid.network.HttpConstants;
import com.zendarel.ta.lib.datadroid.exception.ConnectionException;
import com.zendarel.ta.lib.datadroid.exception.DataException;
import com.zendarel.ta.lib.datadroid.requestmanager.Request;
import com.zendarel.ta.lib.log.Logger;
import com.zendarel.ta.net.executor.CachedRequestTask;
import com.zendarel.ta.net.keys.ResponseKeys;
import com.zendarel.ta.net.model.ApiResponse;
import com.zendarel.ta.net.model.StateCode;
import com.zendarel.ta.net.urls.UrlConfig;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class CreatedPickedStatusRequest implements com.zendarel.ta.lib.datadroid.service.RequestService.Operation {
	
	@Override
	public Bundle execute(final Context context, final Request request) throws ConnectionException, DataException {
		final String myUrl = UrlConfig.getInstance().apiUrl(request.getApiName());
		final HashMap<String, String> myPostParams = new HashMap<String, String>();
		myPostParams.put("session_id", request.getString("session_id"));
		// A uid of zero or below is left out of the parameters.
		if (request.getLong("uid") > 0) {
			myPostParams.put("uid", request.getLongAsString("uid"));
		}
		// etype and sub_etype are always sent, whatever values the request holds for them.
		myPostParams.put("etype", request.getIntAsString("etype"));
		myPostParams.put("sub_etype", request.getIntAsString("sub_etype"));
		
		final CachedRequestTask myRequestTask = new CachedRequestTask(context, myUrl, request);
		myRequestTask.setMethod(HttpConstants.HttpMethod.POST);
		myRequestTask.setParameters(myPostParams);
		return parseResponse(context, myRequestTask.execute().body);
	}
	
	
	private Bundle parseResponse(final Context context, final String response) throws DataException {
		final Bundle returnBundle = new Bundle();
		StateCode retCode = null;
		boolean hasCreated = false;
		boolean hasPicked = false;
		// -1 marks "no id": it stays when the data object is not read, and it is also the fallback
		// when the reply has no eid.
		long createdEid = -1;
		try {
			final ApiResponse apiResponse = new ApiResponse(response);
			retCode = new StateCode(apiResponse.getRetCode());
			// The flags and eid are read only when this check passes; otherwise the Bundle carries
			// false, false and -1.
			if (retCode.isSystemError()) {
				final JSONObject dataObj = apiResponse.getData();
				if (dataObj != null) {
					// Non-zero integers mean true: 1 gives true, while 0 or a missing key gives
					// false; has_picked below follows the same rule.
					hasCreated = dataObj.optInt("has_created", 0) != 0;
					hasPicked = dataObj.optInt("has_picked", 0) != 0;
					createdEid = dataObj.optLong("eid", -1);
				}
			}
		} catch (final JSONException e) {
			Logger.warn(e);
			throw new DataException(context.getString(R.string.execption_data_error));
		} catch (final Exception e) {
			Logger.warn(e);
			throw new DataException(context.getString(R.string.execption_data_error));
		}
		returnBundle.putParcelable(ResponseKeys.retCode, retCode);
		returnBundle.putBoolean("has_created", hasCreated);
		returnBundle.putBoolean("has_picked", hasPicked);
		// All three keys are always present, so a reader must treat eid -1 as "no id" rather than
		// test whether the key exists.
		returnBundle.putLong("eid", createdEid);
		return returnBundle;
	}
	
}
