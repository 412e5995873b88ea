/*
 * Sends a block or unblock request for type 0 of the fragment's entity whenever the message
 * checkbox changes, using the session captured at construction, and shows or hides the block list
 * section to match.
 */
package com.zendarel.ta.biz.emsg.ui;

import android.view.View;
import android.widget.CompoundButton;

import com.zendarel.ta.R;
import com.zendarel.ta.net.api.ApiRequests;
import com.zendarel.ta.net.model.Session;

class BlockMessageListener implements CompoundButton.OnCheckedChangeListener {

	final EmsgBlockSettingFragment fragment;
	final Session session;
	
	BlockMessageListener(EmsgBlockSettingFragment fragment, Session session) {
		this.fragment = fragment;
		this.session = session;
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

		if (isChecked) {
			// Mirrors bindBlockCheckboxes, which shows this section only while type 0 is allowed,
			// so the per-type options appear only while messages are allowed.
			this.fragment.contentView.findViewById(R.id.ll_emsg_block_list).setVisibility(View.VISIBLE);
			
			// 允许
			fragment.getApiClient().execute(
					ApiRequests.clearEntityMsgBlock(session.sessionId, session.uid,
							fragment.profile.eid, 0),
							this.fragment);
		} else {
			this.fragment.contentView.findViewById(R.id.ll_emsg_block_list).setVisibility(View.GONE);
			
			// 禁止
			fragment.getApiClient().execute(
					ApiRequests.setEntityMsgBlock(session.sessionId, session.uid,
							fragment.profile.eid, 0),
							this.fragment);
		}
	}
}
