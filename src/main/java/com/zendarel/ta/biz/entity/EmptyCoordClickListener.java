/*
 * Listener for the single button of the dialog LocationPickerFragment shows when confirm is
 * pressed with no coordinates selected; its click handler takes no action.
 */
package com.zendarel.ta.biz.entity;

import android.view.View;

class EmptyCoordClickListener implements View.OnClickListener {
    private final LocationPickerFragment owner;

    EmptyCoordClickListener(LocationPickerFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View v) {
    }
}
