/*
 * Right-button handler of the remark-name dialog shown after a friend request is accepted. A
 * non-blank trimmed name sends a memo-name update for the viewed user; a blank one skips the
 * update and directly requests up to 100 unfollowed entities from offset 0, the same request the
 * update's success handler issues.
 */
package com.zendarel.ta.biz.account2;

import android.view.View;

import com.zendarel.ta.biz.widget.EditBoxDialog;
import com.zendarel.ta.net.api.ApiRequests;
import com.zendarel.ta.net.model.Session;

class RemarkConfirmClickListener implements View.OnClickListener {
    final UserInfoFragment owner;
    final EditBoxDialog remarkDialog;
    final Session session;

    RemarkConfirmClickListener(UserInfoFragment owner, EditBoxDialog remarkDialog, Session session) {
        this.owner = owner;
        this.remarkDialog = remarkDialog;
        this.session = session;
    }

    @Override
    public void onClick(View v) {
        String name = remarkDialog.getInputText().trim();
        if (name.length() > 0) {
            owner.getApiClient().execute(ApiRequests.updateMemoName(session.sessionId, session.uid, owner.simpleProfile.uid, name), owner);
        } else {
            owner.getApiClient().execute(ApiRequests.getUnfollowedEntities(session.sessionId, session.uid, owner.userProfile.uid, 0, 100), owner);
        }
    }
}
