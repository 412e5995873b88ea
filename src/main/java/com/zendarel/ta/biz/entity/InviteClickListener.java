/*
 * Requests the user's own invitation code for the entity just created, using the session captured
 * when the invite dialog was built. The owner fragment is the listener, and its reply handling
 * reads owner.relatedProfile, which only a successful creation sets.
 */
package com.zendarel.ta.biz.entity;

import android.view.View;

import com.zendarel.ta.net.api.ApiRequests;
import com.zendarel.ta.net.model.Session;

class InviteClickListener implements View.OnClickListener {
    final CreateEntityFragment owner;
    final Session session;
    
    InviteClickListener(CreateEntityFragment owner, Session session) {
        this.owner = owner;
        this.session = session;
    }

    @Override
    public void onClick(View arg0) {
        owner.getApiClient().execute(ApiRequests.getOwnInvitationCode(session.sessionId, session.uid, owner.relatedProfile.entity.eid),
                owner);
    }

}
