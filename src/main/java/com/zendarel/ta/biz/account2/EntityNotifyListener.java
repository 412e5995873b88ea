/*
 * Sends the box's new checked state as the entity-notifiable setting for the session's user, with
 * the owning PrivateSettingFragment as the listener for the reply.
 */
package com.zendarel.ta.biz.account2;

import android.widget.CompoundButton;

import com.zendarel.ta.net.api.ApiRequests;
import com.zendarel.ta.net.model.Session;

class EntityNotifyListener implements CompoundButton.OnCheckedChangeListener {

	final PrivateSettingFragment owner;
	final Session session;

	EntityNotifyListener(PrivateSettingFragment owner, Session session) {
		this.owner = owner;
		this.session = session;
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		owner.getApiClient().execute(
				ApiRequests.setEntityNotifiable(session.sessionId,
						session.uid, isChecked), owner);
	}
}
