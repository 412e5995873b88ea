/*
 * Turns a check change on the blacklist box into an add or remove blacklist request for the
 * owner's profile.uid, sent with the session's ids.
 */
package com.zendarel.ta.biz.account2;

import android.widget.CompoundButton;

import com.zendarel.ta.net.api.ApiRequests;
import com.zendarel.ta.net.model.Session;

class BlackCheckListener implements CompoundButton.OnCheckedChangeListener {

	final UserChooseBlackFragment owner;
	final Session session;

	BlackCheckListener(UserChooseBlackFragment owner, Session session) {
		this.owner = owner;
		this.session = session;
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// Unchecked removes the user and checked adds them; in both cases the owner fragment
		// receives the reply in its onRequestFinished.
		if (!isChecked) {
            owner.getApiClient().execute(
                    ApiRequests.delUserFromBlacklist(session.sessionId,
                            session.uid, owner.profile.uid),
                    owner);
        } else {
            owner.getApiClient().execute(
                    ApiRequests.addUserToBlacklist(session.sessionId,
                            session.uid, owner.profile.uid),
                            owner);
        }
	}
}
