/*
 * Listener for the left button of the confirm dialog that LocationPickerFragment opens before
 * updating an entity's coordinates; its click handler takes no action.
 */
package com.zendarel.ta.biz.entity;

import android.view.View;

class CancelClickListener implements View.OnClickListener {
    private final LocationPickerFragment owner;

    CancelClickListener(LocationPickerFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View v) {
    }
}
