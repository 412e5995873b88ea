/*
 * Handles the other button of the remark dialog. It drops the API client's cached result for
 * request type 11020, which NewFriendFragment handles as invitations, and then requests the new
 * friend's unfollowed topics without setting a remark.
 */
package com.zendarel.ta.biz.account2;

import android.view.View;

import com.zendarel.ta.net.api.ApiRequests;
import com.zendarel.ta.net.model.Session;

class RetryClickListener implements android.view.View.OnClickListener {

	final NewFriendFragment fragment;
	final Session session;
	final long friendUid;

	RetryClickListener(NewFriendFragment fragment, Session session, long friendUid) {
		this.fragment = fragment;
		this.session = session;
		this.friendUid = friendUid;
	}

	@Override
	public void onClick(View v) {
		fragment.getApiClient().removeCache(11020);
		fragment.getApiClient().execute(ApiRequests.getUnfollowedEntities(this.session.sessionId, session.uid, friendUid, 0, 100), fragment);
	}

}
