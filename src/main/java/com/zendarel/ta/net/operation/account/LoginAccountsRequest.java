/*
 * Fetches the login accounts linked to a session. execute() posts session_id, plus uid when it is
 * positive, to the endpoint named by the request. parseResponse reads the return code and, when
 * the state code passes isSystemError() and data is present, passes the data object to
 * parseAccounts to build a list of LoginAccount entries. The list goes into the result under
 * login_accounts only when it was built. The return code is always present unless parsing throws
 * DataException.
 */
package com.zendarel.ta.net.operation.account;

import android.content.Context;
import android.os.Bundle;

import com.zendarel.ta.R;
import com.zendarel.ta.lib.log.Logger;
import com.zendarel.ta.net.executor.CachedRequestTask;
import com.zendarel.ta.net.keys.ResponseKeys;
import com.zendarel.ta.net.model.ApiResponse;
import com.zendarel.ta.net.model.StateCode;
import com.zendarel.ta.net.model.item.account.LoginAccount;
import com.zendarel.ta.net.urls.UrlConfig;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginAccountsRequest implements com.zendarel.ta.lib.datadroid.service.RequestService.Operation {

	@Override
	public Bundle execute(Context context, com.zendarel.ta.lib.datadroid.requestmanager.Request request)
			throws com.zendarel.ta.lib.datadroid.exception.ConnectionException, com.zendarel.ta.lib.datadroid.exception.DataException {
		String apiUrl = UrlConfig.getInstance().apiUrl(request.getApiName());
		HashMap<String, String> formData = new HashMap<String, String>();
		formData.put("session_id", request.getString("session_id"));
		// The uid goes into the form only when request.getLong("uid") is positive. Otherwise the server
		// receives session_id alone.
		if (request.getLong("uid") > 0) {
			formData.put("uid", request.getLongAsString("uid"));
		}

		CachedRequestTask requestTask = new CachedRequestTask(context, apiUrl, request);
		requestTask.setMethod(com.zendarel.ta.lib.datadroid.network.HttpConstants.HttpMethod.POST);
		requestTask.setParameters(formData);

		return parseResponse(context, requestTask.execute().body);
	}

	private Bundle parseResponse(Context context, String response) throws com.zendarel.ta.lib.datadroid.exception.DataException {
		Bundle result = new Bundle();
		StateCode error = null;
		// This stays null when the data is skipped. That leaves login_accounts out of the Bundle
		// instead of storing an empty list.
		ArrayList<LoginAccount> accounts = null;

		try {
			ApiResponse apiResponse = new ApiResponse(response);
			error = new StateCode(apiResponse.getRetCode());
			if (error.isSystemError()) {
				JSONObject jsonData = apiResponse.getData();
				if (jsonData != null) {
					accounts = parseAccounts(jsonData);
				}
			}
		} catch (JSONException e) {
			Logger.warn(e);
			throw new com.zendarel.ta.lib.datadroid.exception.DataException(context.getString(R.string.execption_data_error));
		} catch (Exception e) {
			Logger.warn(e);
			// Any exception, including one from LoginAccount.parse inside parseAccounts, is logged
			// and rethrown as the same DataException.
			throw new com.zendarel.ta.lib.datadroid.exception.DataException(context.getString(R.string.execption_data_error));
		}
		result.putParcelable(ResponseKeys.retCode, error);
		if (accounts != null) {
			result.putParcelableArrayList("login_accounts", accounts);
		}

		return result;
	}

	// Account types: 1 mobile, 2 weibo, 3 qq, 4 douban, 5 weixin
	private ArrayList<LoginAccount> parseAccounts(JSONObject jsonData) {
		// This returns null only when jsonData is null or the JSON null sentinel. Otherwise it
		// returns a list, possibly empty, in the fixed order mobile, weibo, qq, douban, weixin,
		// with each entry tagged by the type number passed to LoginAccount.parse.
		ArrayList<LoginAccount> accounts = null;
		if (jsonData != null && jsonData != JSONObject.NULL) {
			accounts = new ArrayList<LoginAccount>(4);
			// optJSONObject yields null when the key is absent or its value is not an object. An
			// entry is added only when LoginAccount.parse returns non-null. For example, data
			// holding only qq and weixin objects gives at most two entries, with types 3 and 5.
			LoginAccount account = LoginAccount.parse(jsonData.optJSONObject("mobile"), 1);
			if (account != null) {
				accounts.add(account);
			}

			account = LoginAccount.parse(jsonData.optJSONObject("weibo"), 2);
			if (account != null) {
				accounts.add(account);
			}

			account = LoginAccount.parse(jsonData.optJSONObject("qq"), 3);
			if (account != null) {
				accounts.add(account);
			}
			
			account = LoginAccount.parse(jsonData.optJSONObject("douban"), 4);
			if (account != null) {
				accounts.add(account);
			}
			
			account = LoginAccount.parse(jsonData.optJSONObject("weixin"), 5);
			if (account != null) {
				accounts.add(account);
			}
			
			// Capacity starts at 4, and adding a fifth entry grows the list. trimToSize then cuts
			// the capacity down to the number of entries actually found.
			accounts.trimToSize();
		}

		return accounts;
	}
}
