/*
 * Negative-button handler for the contacts-upload prompt. It does nothing more, since the prompt
 * was already marked as shown.
 */
package com.zendarel.ta.biz.entity.relation;

import android.content.DialogInterface;

class UploadContactsNoListener implements DialogInterface.OnClickListener {

	final FriendWorldFragment fragment;

	UploadContactsNoListener(FriendWorldFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
	}

}
