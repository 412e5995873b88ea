/*
 * Opens EntityFragment for the entity captured when the listener was built, passing it under
 * "entity_simple_profile"; a later change to the fragment's segment does not change which entity
 * opens.
 */
package com.zendarel.ta.biz.followed.feed;

import android.os.Bundle;
import android.view.View;

import com.zendarel.ta.biz.entity.EntityFragment;
import com.zendarel.ta.lib.util.ActivityLauncher;
import com.zendarel.ta.net.model.item.entity.EntitySimpleProfile;

class OpenEntityClickListener implements View.OnClickListener {
    final SegmentDetailFragment fragment;
    final EntitySimpleProfile entity;

    OpenEntityClickListener(SegmentDetailFragment fragment, EntitySimpleProfile entity) {
        this.fragment = fragment;
        this.entity = entity;
    }

    public void onClick(View view) {
        Bundle bundle = new Bundle();
        bundle.putParcelable("entity_simple_profile", entity);
        ActivityLauncher.open(fragment.getActivity(), EntityFragment.class.getName(), bundle);
    }
}
