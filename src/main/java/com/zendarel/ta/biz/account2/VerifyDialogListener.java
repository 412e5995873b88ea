/*
 * Positive-button handler of the verification dialog. It sends a friend invite to the row's user
 * with the typed note and the row's limit value, and the fragment receives the response.
 */
package com.zendarel.ta.biz.account2;

import android.content.DialogInterface;
import android.widget.EditText;

import com.zendarel.ta.biz.pojo.UserSearchResult;
import com.zendarel.ta.net.api.ApiRequests;
import com.zendarel.ta.net.model.Session;

class VerifyDialogListener implements android.content.DialogInterface.OnClickListener {

	final NewFriendFragment fragment;
	final Session session;
	final EditText verifyInput;
	final UserSearchResult item;

	VerifyDialogListener(NewFriendFragment fragment, EditText verifyInput, Session session, UserSearchResult item) {
		this.fragment = fragment;
		this.verifyInput = verifyInput;
		this.session = session;
		this.item = item;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		// A null text becomes an empty note, so the invite is still sent without a message.
		String note = verifyInput.getText() != null ? verifyInput.getText().toString() : "";
		fragment.getApiClient().execute(
				ApiRequests.inviteFriend(session.sessionId, session.uid, item.user.uid, item.limit, note),
				fragment);
	}

}
