/*
 * Handles the confirm button of the remark dialog shown after accepting a friend. A non-blank name
 * is sent with updateMemoName. A blank name skips straight to requesting the friend's unfollowed
 * topics. The fragment receives either response, and the dialog is not dismissed here.
 */
package com.zendarel.ta.biz.account2;

import android.view.View;

import com.zendarel.ta.biz.widget.EditBoxDialog;
import com.zendarel.ta.net.api.ApiRequests;
import com.zendarel.ta.net.model.Session;
import com.zendarel.ta.net.model.item.user.Friend;

// 确认修改备注名
class RemarkConfirmListener implements android.view.View.OnClickListener {

	final NewFriendFragment fragment;
	final EditBoxDialog dialog;
	final Session session;
	final Friend friend;
	final long friendUid;

	RemarkConfirmListener(NewFriendFragment fragment, EditBoxDialog dialog, Session session, Friend friend, long friendUid) {
		this.fragment = fragment;
		this.dialog = dialog;
		this.session = session;
		this.friend = friend;
		this.friendUid = friendUid;
	}

	@Override
	public void onClick(View v) {
		// The input is trimmed, so whitespace-only input counts as empty.
		String memoName = dialog.getInputText().trim();
		if (memoName.length() > 0) {
			fragment.getApiClient().execute(
					ApiRequests.updateMemoName(session.sessionId, session.uid, friend.uid, memoName),
					fragment);
		} else {
			fragment.getApiClient().execute(
					ApiRequests.getUnfollowedEntities(session.sessionId, session.uid, friendUid, 0, 100),
					fragment);
		}
	}

}
