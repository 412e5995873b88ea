/*
 * Sends the unfollow request for one entity when the confirm button in FollowedEntitiesFragment's
 * dialog is pressed. The fragment is passed as the listener, so the reply reaches its
 * onRequestFinished.
 */
package com.zendarel.ta.biz.entity;

import android.view.View;

import com.zendarel.ta.common.helper.SessionManager;
import com.zendarel.ta.net.api.ApiRequests;
import com.zendarel.ta.net.model.Session;
import com.zendarel.ta.net.model.item.entity.EntitySimpleProfile;

/**
 * 取消关注
 */
class UnfollowClickListener implements View.OnClickListener {
    final FollowedEntitiesFragment fragment;
    final EntitySimpleProfile profile;

    UnfollowClickListener(FollowedEntitiesFragment fragment, EntitySimpleProfile profile) {
        this.fragment = fragment;
        this.profile = profile;
    }

    @Override
    public void onClick(View v) {
        Session session = SessionManager.getInstance().getSession();
        // The session is read at click time rather than when the listener is built, so the request
        // carries the current session id and uid.
        fragment.getApiClient().execute(ApiRequests.unfollowEntity(session.sessionId, session.uid, profile.eid), (fragment));
    }
}
