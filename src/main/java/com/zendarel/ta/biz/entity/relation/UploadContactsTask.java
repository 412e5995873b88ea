/*
 * Runnable that asks the contact uploader to upload contacts if needed, so the work runs off the
 * thread that posts it.
 */
package com.zendarel.ta.biz.entity.relation;

import com.zendarel.ta.biz.provider.ContactUploader;

class UploadContactsTask implements Runnable {

	final UploadContactsYesListener listener;

	UploadContactsTask(UploadContactsYesListener listener) {
		this.listener = listener;
	}

	@Override
	public void run() {
		ContactUploader.getInstance().uploadIfNeeded();
	}
}
