/*
 * Positive-button handler of the invite verification dialog: it reads the typed message, using an
 * empty string if the EditText has no text, then sends an invite request for the viewed user with
 * type 3 and that message, reporting the result back to UserInfoFragment.
 */
package com.zendarel.ta.biz.account2;

import android.content.DialogInterface;
import android.widget.EditText;

import com.zendarel.ta.net.api.ApiRequests;
import com.zendarel.ta.net.model.Session;

class InviteVerifyClickListener implements DialogInterface.OnClickListener {
    final UserInfoFragment owner;
    final EditText verifyText;
    final Session session;

    InviteVerifyClickListener(UserInfoFragment owner, EditText verifyText, Session session) {
        this.owner = owner;
        this.verifyText = verifyText;
        this.session = session;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        String verifyMsg = "";
        if (verifyText.getText() != null) {
            verifyMsg = verifyText.getText().toString();
        }

        owner.getApiClient().execute(ApiRequests.inviteFriend(session.sessionId, session.uid, owner.simpleProfile.uid, 3, verifyMsg), owner);

    }
}
