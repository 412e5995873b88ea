package com.zendarel.ta.biz.account;

import android.text.TextUtils;
import android.view.View;

import com.zendarel.ta.lib.datadroid.requestmanager.Request;
import com.zendarel.ta.net.api.ApiRequests;
import com.zendarel.ta.net.model.Session;

/**
 * Positive-button handler of the password dialog for the mobile row. An empty input sends nothing.
 * Otherwise it is validated with action id 1, so onRequestFinished then opens the mobile binding
 * screen.
 */
class MobilePasswordListener implements View.OnClickListener {
	final AccountBindFragment fragment;
	final Session session;
	
	MobilePasswordListener(AccountBindFragment fragment, Session session) {
		this.fragment = fragment;
		this.session = session;
	}
	
	@Override
	public void onClick(View v) {
		String password = fragment.getBaseActivity().getMenuDialog().getInputText();
		
		if (!TextUtils.isEmpty(password)) {
			Request request = ApiRequests.validatePwdByMobile(session.sessionId, session.uid, password);
			request.put("param_action_id_key", 1);
			fragment.getApiClient().execute(request, fragment);
			fragment.getBaseActivity().getPopupDialog().show();
		}
	}
}
