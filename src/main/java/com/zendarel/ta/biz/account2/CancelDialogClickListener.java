/*
 * Negative-button handler for UserInfoFragment's invite verification dialog; its onClick does
 * nothing, so cancelling sends no request.
 */
package com.zendarel.ta.biz.account2;

import android.content.DialogInterface;

class CancelDialogClickListener implements DialogInterface.OnClickListener {
    final UserInfoFragment owner;

    CancelDialogClickListener(UserInfoFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {

    }
}
