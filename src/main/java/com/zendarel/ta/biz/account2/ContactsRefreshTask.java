/*
 * Runnable that PhoneContactsFragment.resetState passes to ThreadHelper when
 * ContactUploader.isUploadValid() is false; it only calls uploadIfNeeded and never reads host.
 */
package com.zendarel.ta.biz.account2;

import com.zendarel.ta.biz.provider.ContactUploader;

class ContactsRefreshTask implements Runnable {
    final PhoneContactsFragment host;

    ContactsRefreshTask(PhoneContactsFragment host) {
        this.host = host;
    }

    @Override
    public void run() {
        ContactUploader.getInstance().uploadIfNeeded();
    }
}
