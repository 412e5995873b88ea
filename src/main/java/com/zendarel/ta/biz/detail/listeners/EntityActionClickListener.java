/*
 * Handles the action dialog on the nearby map. Option 0 opens ComplaintFragment through
 * ActivityLauncher, with the selected profile's entity id as eid, its hid as sid, and type 5.
 * Other options are ignored.
 */
package com.zendarel.ta.biz.detail.listeners;

import android.content.DialogInterface;
import android.os.Bundle;

import com.zendarel.ta.biz.account2.ComplaintFragment;
import com.zendarel.ta.lib.util.ActivityLauncher;

/**
 * 实体触发点击事件
 */
class EntityActionClickListener implements DialogInterface.OnClickListener {

    final NearbyHiddenMapFragment owner;

    EntityActionClickListener(NearbyHiddenMapFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        switch (which) {
            case 0:
                Bundle args = new Bundle();
                // selectedProfile and its entity are both read here, so they must be set before
                // the dialog is shown.
                args.putLong("eid", owner.selectedProfile.entity.eid);
                args.putLong("sid", owner.selectedProfile.hid);
                args.putInt("type", 5);
                ActivityLauncher.open(owner.getActivity(), ComplaintFragment.class.getName(), args);
                break;
        }
    }

}
