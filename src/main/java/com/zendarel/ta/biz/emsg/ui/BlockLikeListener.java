/*
 * Sends a block or unblock request for type 1 of the fragment's entity whenever the like checkbox
 * changes, using the session captured when EmsgBlockSettingFragment built this listener.
 */
package com.zendarel.ta.biz.emsg.ui;

import android.widget.CompoundButton;

import com.zendarel.ta.net.api.ApiRequests;
import com.zendarel.ta.net.model.Session;

class BlockLikeListener implements CompoundButton.OnCheckedChangeListener {

	final EmsgBlockSettingFragment fragment;
	final Session session;
	
	BlockLikeListener(EmsgBlockSettingFragment fragment, Session session) {
		this.fragment = fragment;
		this.session = session;
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// Checked clears the type-1 block and unchecked sets it; the fragment receives the reply.
		if (isChecked) {
			// 允许
			fragment.getApiClient().execute(
					ApiRequests.clearEntityMsgBlock(session.sessionId, session.uid,
							fragment.profile.eid, 1),
							this.fragment);
		} else {
			// 禁止
			fragment.getApiClient().execute(
					ApiRequests.setEntityMsgBlock(session.sessionId, session.uid,
							fragment.profile.eid, 1),
							this.fragment);
		}
	}
}
