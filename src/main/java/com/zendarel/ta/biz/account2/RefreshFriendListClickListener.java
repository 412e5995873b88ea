package com.zendarel.ta.biz.account2;

import android.view.View;

import com.zendarel.ta.net.api.ApiRequests;
import com.zendarel.ta.net.model.Session;

class RefreshFriendListClickListener implements View.OnClickListener {
    final UserInfoFragment owner;
    final Session session;

    RefreshFriendListClickListener(UserInfoFragment owner, Session session) {
        this.owner = owner;
        this.session = session;
    }

    @Override
    public void onClick(View v) {
        // Clears cache 11020 before requesting unfollowed entities. userProfile must already be
        // loaded, because its uid is read here.
        owner.getApiClient().removeCache(11020);
        owner.getApiClient().execute(ApiRequests.getUnfollowedEntities(session.sessionId, session.uid, owner.userProfile.uid, 0, 100), owner);
    }
}
