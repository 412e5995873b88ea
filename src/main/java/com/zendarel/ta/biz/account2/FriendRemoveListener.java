/*
 * Runs when the confirm button of the delete-friend dialog is clicked, asking the server to remove
 * owner.profile.uid from the session user's friends; the owner receives the reply.
 */
package com.zendarel.ta.biz.account2;

import android.view.View;

import com.zendarel.ta.net.api.ApiRequests;
import com.zendarel.ta.net.model.Session;

class FriendRemoveListener implements View.OnClickListener {

	final UserChooseBlackFragment owner;
	final Session session;

	FriendRemoveListener(UserChooseBlackFragment owner, Session session) {
		this.owner = owner;
		this.session = session;
	}
	
    @Override
    public void onClick(View v) {
        owner.getApiClient().execute(
                ApiRequests.delFriend(session.sessionId, session.uid,
                        owner.profile.uid),
                owner);
    }
}
