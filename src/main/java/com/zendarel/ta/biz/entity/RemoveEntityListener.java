/*
 * Confirm button of the removal dialog in EntitySettingFragment. When tapped, it fetches the
 * current session and sends deleteEntity for simpleProfile.eid with the fragment as listener. The
 * fragment's 14014 result handling then broadcasts the removal and closes the activity.
 */
package com.zendarel.ta.biz.entity;

import android.content.DialogInterface;

import com.zendarel.ta.common.helper.SessionManager;
import com.zendarel.ta.net.api.ApiRequests;
import com.zendarel.ta.net.model.Session;

class RemoveEntityListener implements DialogInterface.OnClickListener {
	final EntitySettingFragment fragment;
	
	RemoveEntityListener(EntitySettingFragment fragment) {
		this.fragment = fragment;
	}
	
	@Override
	public void onClick(DialogInterface dialog, int which) {
		// The session is read when the button is tapped, not when the dialog was built.
		Session session = SessionManager.getInstance().getSession();
		fragment.getApiClient().execute(
				ApiRequests.deleteEntity(session.sessionId, session.uid,
						fragment.simpleProfile.eid), fragment);
	}
}
