/*
 * Confirm button of the public-switch dialog. It sends setOpen with true for the fragment's
 * entity, using the session captured when the dialog was built, then locks the checkbox.
 * onRequestFinished handles the 14032 result.
 */
package com.zendarel.ta.biz.entity;

import android.content.DialogInterface;

import com.zendarel.ta.net.api.ApiRequests;
import com.zendarel.ta.net.model.Session;

class OpenConfirmListener implements DialogInterface.OnClickListener {
	final EntitySettingFragment fragment;
	final Session session;

	OpenConfirmListener(EntitySettingFragment fragment, Session session) {
		this.fragment = fragment;
		this.session = session;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		fragment.getApiClient().execute(
				ApiRequests
						.setOpen(session.sessionId, session.uid,
								fragment.entityProfile.eid, true), fragment);
		// While the box is unclickable, taps cannot uncheck it during the request. A successful
		// result leaves it this way.
		fragment.openCheckBox.setClickable(false);
	}
}
