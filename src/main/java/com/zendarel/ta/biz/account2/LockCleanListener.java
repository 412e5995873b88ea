/*
 * Handles taps on the items of LockManageFragment's clear-gesture dialog. Item 0 sets the stored
 * lock key to null and refreshes the fragment, and any other item does nothing.
 */
package com.zendarel.ta.biz.account2;

import android.content.DialogInterface;

import com.zendarel.ta.lib.util.LockPrefs;

class LockCleanListener implements DialogInterface.OnClickListener {
    final LockManageFragment fragment;

    LockCleanListener(final LockManageFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(final DialogInterface dialog, final int which) {

        switch (which) {
        // which is the item's index in the setItems array, so 0 is the clean button and 1 is
        // cancel.
        case 0:
            LockPrefs.setLockKey(fragment.getActivity(), null);
            fragment.updateLockState();
            break;

        default:
            break;
        }
    }
}
