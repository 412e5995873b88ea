/*
 * Sends the inverse of the box's checked state as the world-visible setting for the session's
 * user, with the owning PrivateSettingFragment as the listener for the reply.
 */
package com.zendarel.ta.biz.account2;

import android.widget.CompoundButton;

import com.zendarel.ta.net.api.ApiRequests;
import com.zendarel.ta.net.model.Session;

class UnfriendVisitListener implements CompoundButton.OnCheckedChangeListener {

	final PrivateSettingFragment owner;
	final Session session;

	UnfriendVisitListener(PrivateSettingFragment owner, Session session) {
		this.owner = owner;
		this.session = session;
	}


	// A checked box blocks visits, so the setting sent is the inverse
	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// Example: when the user checks the box, isChecked is true and setWorldVisible receives
		// false; unchecking it sends true.
		owner.getApiClient().execute(
				ApiRequests
						.setWorldVisible(session.sessionId,
								session.uid, !isChecked),
								owner);
	}
}
