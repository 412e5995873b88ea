/*
 * First confirm handler for a creator's unpick of a non-open entity. It carries the fragment,
 * checkbox, session and profile that its child handlers read through their parent reference, and
 * it branches on the checkbox into a second dialog. Checked leads to a delete confirmation handled
 * by DeleteEntityListener; unchecked leads to a choice between unpicking with the flag true or
 * false.
 */
package com.zendarel.ta.biz.entity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.CheckBox;

import com.zendarel.ta.R;
import com.zendarel.ta.net.model.Session;
import com.zendarel.ta.net.model.item.user.UserRelatedEntityProfile;

class UnpickChoiceListener implements DialogInterface.OnClickListener {
    final EntityManageFragment fragment;
    final CheckBox checkBox;
    final Session session;
    final UserRelatedEntityProfile profile;

    UnpickChoiceListener(EntityManageFragment fragment, CheckBox checkBox, Session session, UserRelatedEntityProfile profile) {
        this.fragment = fragment;
        this.checkBox = checkBox;
        this.session = session;
        this.profile = profile;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // The checkbox starts unchecked on this path, so deleting requires ticking it and then
        // confirming twice.
        if (checkBox.isChecked()) {
            AlertDialog.Builder d2 = new AlertDialog.Builder(fragment.getActivity());

            d2.setTitle(fragment.getActivity().getResources()
                    .getString(R.string.alert_title_del_entity_confirm));
            d2.setMessage(fragment.getActivity().getResources()
                    .getString(R.string.alert_msg_del_entity_confirm));

            d2.setPositiveButton(fragment.getActivity().getString(R.string.label_confirm), new DeleteEntityListener(
                    this));
            d2.setNegativeButton(fragment.getActivity().getString(R.string.label_cancel), null);
            d2.create().show();

        } else {

            android.app.AlertDialog.Builder d = new android.app.AlertDialog.Builder(fragment.getActivity());
            d.setTitle(fragment.getActivity().getResources()
                    .getString(R.string.alert_title_unpick_entity_followed_confirm));
            d.setMessage(fragment.getActivity().getResources()
                    .getString(R.string.alert_msg_unpick_entity_followed_confirm));

            // The right button sends the unpick flag true and the left button sends false; both
            // also remove the row.
            d.setPositiveButton(fragment.getActivity().getResources().getString(
                    R.string.unpick_entity_followed_confirm_right_btn_label),
                    new UnpickWithFollowListener(this));

            d.setNegativeButton(fragment.getActivity().getResources().getString(
                    R.string.unpick_entity_followed_confirm_left_btn_label),
                    new UnpickKeepListener(this));

            d.create().show();
        }
    }

}
