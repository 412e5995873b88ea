/*
 * Click handler for the confirm button of the remark dialog. It trims the entered text and sends
 * an update-memo-name request for the friend, with the fragment receiving the reply.
 */
package com.zendarel.ta.biz.entity.relation;

import android.view.View;

import com.zendarel.ta.biz.widget.EditBoxDialog;
import com.zendarel.ta.net.api.ApiRequests;
import com.zendarel.ta.net.model.Session;

class RemarkConfirmClickListener implements View.OnClickListener {

	final FriendWorldFragment fragment;
	final EditBoxDialog dialog;
	final Session session;
	final long friendUid;

	RemarkConfirmClickListener(FriendWorldFragment fragment,
			EditBoxDialog dialog, Session session, long friendUid) {
		this.fragment = fragment;
		this.dialog = dialog;
		this.session = session;
		this.friendUid = friendUid;
	}

	@Override
	public void onClick(View v) {
		String memoName = dialog.getInputText().trim();
		// Empty or whitespace-only input sends nothing, and nothing here closes the dialog in
		// either case.
		if (memoName.length() > 0) {
			fragment.getApiClient()
					.execute(
							ApiRequests.updateMemoName(session.sessionId, session.uid,
									friendUid, memoName), fragment);
		}
	}
}
