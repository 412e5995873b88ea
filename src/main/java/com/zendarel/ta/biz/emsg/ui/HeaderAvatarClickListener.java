/*
 * Opens EntityFragment for the fragment's own entity when the header avatar is tapped. It reads
 * entityProfile at click time, so it sends whatever profile the fragment holds then.
 */
package com.zendarel.ta.biz.emsg.ui;

import android.os.Bundle;
import android.view.View;

import com.zendarel.ta.biz.entity.EntityFragment;
import com.zendarel.ta.lib.util.ActivityLauncher;

class HeaderAvatarClickListener implements View.OnClickListener {

    final EntityOwnerFragment fragment;

    HeaderAvatarClickListener(EntityOwnerFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        Bundle args = new Bundle();
        args.putParcelable("entity_simple_profile", fragment.entityProfile);
        ActivityLauncher.open(fragment.getActivity(), EntityFragment.class.getName(), args);
    }
}
