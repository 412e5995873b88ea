/*
 * Positive-button handler for the contacts-upload prompt. It hands the upload task to ThreadHelper
 * so the dialog's click returns without waiting.
 */
package com.zendarel.ta.biz.entity.relation;

import android.content.DialogInterface;

import com.zendarel.ta.lib.thread.ThreadHelper;

class UploadContactsYesListener implements DialogInterface.OnClickListener {

	final FriendWorldFragment fragment;

	UploadContactsYesListener(FriendWorldFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		ThreadHelper.execute(new UploadContactsTask(this));
	}

}
