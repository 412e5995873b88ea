/*
 * Keeps a reference to an EntityOwnerFragment for a dialog button whose click handler does nothing
 * itself.
 */
package com.zendarel.ta.biz.emsg.ui;

import android.content.DialogInterface;

class CancelDialogListener implements DialogInterface.OnClickListener {

    final EntityOwnerFragment fragment;

    CancelDialogListener(EntityOwnerFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {

    }
}
