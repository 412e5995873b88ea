/*
 * Cancel button of the calendar dialog. It clears the activity's dialogShowing flag, dismisses the
 * dialog and re-enables the time button. It also detaches the fragment's calendarDialogView from
 * its parent, since an Android view that already has a parent cannot be added to another one.
 */
package com.zendarel.ta.biz.entity;

import android.content.DialogInterface;
import android.view.ViewGroup;

class CancelClickListener2 implements DialogInterface.OnClickListener {
    final EntityFragment fragment;

    CancelClickListener2(EntityFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        fragment.getBaseActivity().dialogShowing = false;
        dialog.dismiss();
        ((ViewGroup)fragment.calendarDialogView.getParent()).removeView(fragment.calendarDialogView);
        fragment.timeButton.setEnabled(true);
    }
}
