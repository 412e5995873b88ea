/*
 * Acts on the choice made in a nearby hidden item's more-options dialog: index 0 opens the
 * complaint page for the item the listener was built with, and any other index, such as the cancel
 * entry, does nothing.
 */
package com.zendarel.ta.biz.followed.feed;

import android.content.DialogInterface;
import android.os.Bundle;

import com.zendarel.ta.biz.account2.ComplaintFragment;
import com.zendarel.ta.lib.util.ActivityLauncher;
import com.zendarel.ta.net.model.item.entity.hidden.HiddenProfile;

class ComplainDialogListener implements DialogInterface.OnClickListener {
    final NearbyHiddenFragment fragment;
    final HiddenProfile profile;

    ComplainDialogListener(NearbyHiddenFragment fragment, HiddenProfile profile) {
        this.fragment = fragment;
        this.profile = profile;
    }

    public void onClick(DialogInterface dialog, int which) {
        switch (which) {
            case 0: {
                // open the complaint page
                final Bundle newData = new Bundle();
                // The complaint page gets the item's entity id under eid, the hidden item's hid
                // under sid, and a fixed type of 5.
                newData.putLong("eid", profile.entity.eid);
                newData.putLong("sid", profile.hid);
                newData.putInt("type", 5);
                ActivityLauncher.open(fragment.getActivity(), ComplaintFragment.class.getName(), newData);
            }
            break;

            default:
                break;
        }
    }
}
