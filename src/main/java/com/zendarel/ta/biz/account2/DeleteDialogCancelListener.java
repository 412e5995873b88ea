/*
 * Left-button listener of the delete-group confirmation dialog; its click performs no action of
 * its own.
 */
package com.zendarel.ta.biz.account2;

import android.view.View;

class DeleteDialogCancelListener implements View.OnClickListener {
    final GroupEditFragment owner;

    DeleteDialogCancelListener(GroupEditFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View v) {

    }
}
