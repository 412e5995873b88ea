package com.zendarel.ta.biz.account;

import android.text.TextUtils;
import android.view.View;

import com.zendarel.ta.R;
import com.zendarel.ta.lib.datadroid.requestmanager.Request;
import com.zendarel.ta.net.api.ApiRequests;
import com.zendarel.ta.net.model.Session;

/**
 * Positive-button handler for the weixin row, and an empty input sends nothing. When weixin is
 * bound, the password goes straight into the unbind request. Otherwise it is validated first with
 * action id 2, after which onRequestFinished starts WeChat re-authorization.
 */
class WeixinBindListener implements View.OnClickListener {
	final AccountBindFragment fragment;
	final Session session;
	
	WeixinBindListener(AccountBindFragment fragment, Session session) {
		this.fragment = fragment;
		this.session = session;
	}

	@Override
	public void onClick(View v) {
		String password = fragment.getBaseActivity().getMenuDialog().getInputText();
		
		if (!TextUtils.isEmpty(password)) {
			if (fragment.weixinBound) {
				fragment.getApiClient().execute(ApiRequests.unbindWeixin(session.sessionId, session.uid, password), fragment);
				fragment.getBaseActivity().getPopupDialog().setMessage(fragment.getString(R.string.tips_unbinding_weixin)).show();
			}
			else {
				Request request = ApiRequests.validatePwdByMobile(session.sessionId, session.uid, password);
				request.put("param_action_id_key", 2);
				fragment.getApiClient().execute(request, fragment);
				fragment.getBaseActivity().getPopupDialog().show();
			}
		}
	}
}
