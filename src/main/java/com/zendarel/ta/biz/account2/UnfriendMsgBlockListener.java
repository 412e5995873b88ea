/*
 * Sends the box's new checked state as the unfriend-message-blocked setting for the session's
 * user, with the owning PrivateSettingFragment as the listener for the reply.
 */
package com.zendarel.ta.biz.account2;

import android.widget.CompoundButton;

import com.zendarel.ta.net.api.ApiRequests;
import com.zendarel.ta.net.model.Session;

class UnfriendMsgBlockListener implements CompoundButton.OnCheckedChangeListener {

	final PrivateSettingFragment owner;
	final Session session;

	UnfriendMsgBlockListener(PrivateSettingFragment owner, Session session) {
		this.owner = owner;
		this.session = session;
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		owner.getApiClient().execute(
				ApiRequests.setUnfriendMsgBlocked(session.sessionId,
						session.uid, isChecked), owner);
	}
}
