/*
 * Right-button listener of the delete-group dialog: it shows the progress popup and sends a delete
 * request for the owner's group, with the owner receiving the result in onRequestFinished.
 */
package com.zendarel.ta.biz.account2;

import android.view.View;

import com.zendarel.ta.net.api.ApiRequests;
import com.zendarel.ta.net.model.Session;

class DeleteGroupConfirmListener implements View.OnClickListener {
    final GroupEditFragment owner;
    final Session session;

    DeleteGroupConfirmListener(GroupEditFragment owner, Session session) {
        this.owner = owner;
        this.session = session;
    }

    @Override
    public void onClick(View v) {
        owner.getBaseActivity().getPopupDialog().show();
        owner.getApiClient().execute(
                ApiRequests.delGroup(session.sessionId, session.uid, owner.group.gid), owner);
    }
}
