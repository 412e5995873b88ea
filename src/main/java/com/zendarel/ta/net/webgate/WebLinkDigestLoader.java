/*
 * Requests a digest for a web link and converts the reply into a Bundle. execute sends session id,
 * uid and the target URL as POST parameters through CachedRequestTask, then hands the body to
 * parseWebLinkDigest. That method wraps the body in ApiResponse, records its return code as a
 * StateCode, and builds a WebLinkDigest from the data object only when isSystemError() returns
 * true and the object is present. The return code always goes under ResponseKeys.retCode;
 * "web_link_digest" is added only when a digest was parsed.
 */
package com.zendarel.ta.net.webgate;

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
import com.zendarel.ta.net.model.item.webgate.WebLinkDigest;
import com.zendarel.ta.net.executor.CachedRequestTask;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class WebLinkDigestLoader implements RequestService.Operation {

	/**
	 * 取网页链接摘要信息
	 */
	@Override
	public Bundle execute(Context context, com.zendarel.ta.lib.datadroid.requestmanager.Request request)
			throws com.zendarel.ta.lib.datadroid.exception.ConnectionException, DataException {

		String url = UrlConfig.getInstance().apiUrl(request.getApiName());

		HashMap<String, String> extraParams = new HashMap<String, String>();
		extraParams.put("session_id", request.getString("session_id"));
		extraParams.put("uid", request.getLongAsString("uid"));
		// The "url" parameter is the page to summarise; the endpoint itself comes from the API
		// name above.
		extraParams.put("url", request.getString("url"));

		CachedRequestTask task = new CachedRequestTask(context, url, request);
		task.setMethod(HttpConstants.HttpMethod.POST);
		task.setParameters(extraParams);

		String digest = task.execute().body;
		return parseWebLinkDigest(context, digest);
	}

	/**
	 * 解析网页摘要信息
	 */
	private Bundle parseWebLinkDigest(Context context, String digest) throws DataException {

		Bundle result = new Bundle();

		StateCode retCode = null;
		WebLinkDigest webLinkDigest = null;
		try {
			ApiResponse apiResponse = new ApiResponse(digest);
			retCode = new StateCode(apiResponse.getRetCode());
			// Any other return code skips parsing, so the Bundle will hold only the return code.
			if (retCode.isSystemError()) {
				JSONObject root = apiResponse.getData();
				if (root != null) {
					webLinkDigest = WebLinkDigest.parse(root);
				}
			}
		} catch (JSONException e) {
			Logger.warn(e);
			throw new DataException(context.getString(R.string.execption_data_error));
		} catch (Exception e) {
			Logger.warn(e);
			throw new DataException(context.getString(R.string.execption_data_error));
		}

		result.putParcelable(ResponseKeys.retCode, retCode);
		// Callers must test for this key, since a missing data object or another return code
		// leaves it absent.
		if (webLinkDigest != null) {
			result.putParcelable("web_link_digest", webLinkDigest);
		}

		return result;
	}
}
