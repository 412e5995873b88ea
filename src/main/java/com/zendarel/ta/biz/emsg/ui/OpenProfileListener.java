/*
 * Handles the acknowledge button of the agree-to-own dialog by opening EntityFragment with the
 * fragment's own entityProfile, read when the button is clicked, not the profile the server
 * returned.
 */
package com.zendarel.ta.biz.emsg.ui;

import android.content.DialogInterface;
import android.os.Bundle;

import com.zendarel.ta.biz.entity.EntityFragment;
import com.zendarel.ta.lib.util.ActivityLauncher;

class OpenProfileListener implements DialogInterface.OnClickListener {

    final EntityOwnerFragment fragment;

    OpenProfileListener(EntityOwnerFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {

        Bundle args = new Bundle();
        args.putParcelable("entity_simple_profile", fragment.entityProfile);
        ActivityLauncher.open(fragment.getActivity(), EntityFragment.class.getName(), args);
    }
}
