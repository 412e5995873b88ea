package com.zendarel.ta.biz.account;

import android.text.TextUtils;
import android.view.View;

import com.zendarel.ta.R;
import com.zendarel.ta.lib.datadroid.requestmanager.Request;
import com.zendarel.ta.net.api.ApiRequests;
import com.zendarel.ta.net.model.Session;

/**
 * Positive-button handler for the weibo row, and an empty input sends nothing. When weibo is
 * bound, the password goes straight into the unbind request. Otherwise it is validated with action
 * id 3, after which onRequestFinished starts Weibo re-authorization.
 */
class WeiboBindListener implements View.OnClickListener {
	final AccountBindFragment fragment;
	final Session session;
	
	WeiboBindListener(AccountBindFragment fragment, Session session) {
		this.fragment = fragment;
		this.session = session;
	}
	
	@Override
	public void onClick(View v) {
		String password = fragment.getBaseActivity().getMenuDialog().getInputText();
		
		if (!TextUtils.isEmpty(password)) {
			if (fragment.weiboBound) {
				fragment.getApiClient().execute(ApiRequests.unbindWeibo(session.sessionId, session.uid, password), fragment);
				fragment.getBaseActivity().getPopupDialog().setMessage(fragment.getString(R.string.tips_unbinding_weibo)).show();
			}
			else {
				Request request = ApiRequests.validatePwdByMobile(session.sessionId, session.uid, password);
				request.put("param_action_id_key", 3);
				fragment.getApiClient().execute(request, fragment);
				fragment.getBaseActivity().getPopupDialog().show();
			}
		}
	}
}
