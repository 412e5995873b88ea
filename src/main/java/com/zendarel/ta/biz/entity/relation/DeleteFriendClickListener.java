/*
 * Click handler for the confirm button of the delete-friend dialog. It sends a delete-friend
 * request built from the session's id and uid plus the chosen friend's uid.
 */
package com.zendarel.ta.biz.entity.relation;

import android.view.View;

import com.zendarel.ta.net.api.ApiRequests;
import com.zendarel.ta.net.model.Session;

class DeleteFriendClickListener implements View.OnClickListener {

	final FriendWorldFragment fragment;
	final Session session;
	final long friendUid;

	DeleteFriendClickListener(FriendWorldFragment fragment, Session session,
			long friendUid) {
		this.fragment = fragment;
		this.session = session;
		this.friendUid = friendUid;
	}

	@Override
	public void onClick(View v) {
		// The fragment is passed as the request listener, so the server's reply arrives in
		// FriendWorldFragment.onRequestFinished under the delete request type.
		fragment.getApiClient().execute(
				ApiRequests.delFriend(session.sessionId, session.uid, friendUid),
				fragment);
	}
}
