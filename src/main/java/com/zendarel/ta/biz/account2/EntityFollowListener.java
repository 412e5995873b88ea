/*
 * Sends the box's new checked state as the entity-followed setting for the session's user, with
 * the owning PrivateSettingFragment as the listener for the reply.
 */
package com.zendarel.ta.biz.account2;

import android.widget.CompoundButton;

import com.zendarel.ta.net.api.ApiRequests;
import com.zendarel.ta.net.model.Session;

class EntityFollowListener implements CompoundButton.OnCheckedChangeListener {

	final PrivateSettingFragment owner;
	final Session session;

	EntityFollowListener(PrivateSettingFragment owner, Session session) {
		this.owner = owner;
		this.session = session;
	}
	
	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		owner.getApiClient().execute(
				ApiRequests.setEntityFollowed(session.sessionId,
						session.uid, isChecked), owner);
	}

}
