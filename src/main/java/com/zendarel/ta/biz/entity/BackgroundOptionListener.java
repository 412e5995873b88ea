/*
 * Handles the background options dialog. Only the first option (index 0) acts: it sets the static
 * EntityFragment.pickType to 3 and then opens the photo picker.
 */
package com.zendarel.ta.biz.entity;

import android.content.DialogInterface;

import com.zendarel.ta.lib.util.PhotoPicker;

class BackgroundOptionListener implements DialogInterface.OnClickListener {
    final EntityFragment fragment;

    BackgroundOptionListener(EntityFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        if (which == 0) {
            EntityFragment.pickType = 3;
            PhotoPicker.showPickDialog(fragment, "修改背景", false);
        }
    }
}
