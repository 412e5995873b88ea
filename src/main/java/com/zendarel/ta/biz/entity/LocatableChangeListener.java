/*
 * Listens to the admin layout's location switch. Each change, whether made by the user or in code,
 * stores the new value in fragment.pendingLocatable and sends updateLocationSwitch for the entity.
 * The fragment's onRequestFinished receives that result as request type 14019.
 */
package com.zendarel.ta.biz.entity;

import android.widget.CompoundButton;

import com.zendarel.ta.net.api.ApiRequests;
import com.zendarel.ta.net.model.Session;

class LocatableChangeListener implements CompoundButton.OnCheckedChangeListener {
	final  EntitySettingFragment fragment;
	final  Session session;
	
	LocatableChangeListener(EntitySettingFragment fragment, Session session) {
		this.fragment = fragment;
		this.session = session;
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// The value is stored before sending, so the 14019 result commits the value that was
		// requested.
		fragment.pendingLocatable = isChecked;
		fragment.getApiClient().execute(
				ApiRequests.updateLocationSwitch(session.sessionId,
						session.uid, fragment.entityProfile.eid, isChecked), fragment);
	}
}
