/*
 * Opens EntityFragment for the segment's relatedEntity, reading fragment.segment at click time, so
 * it follows whatever segment the fragment holds at that moment.
 */
package com.zendarel.ta.biz.followed.feed;

import android.os.Bundle;
import android.view.View;

import com.zendarel.ta.biz.entity.EntityFragment;
import com.zendarel.ta.lib.util.ActivityLauncher;

class OpenProfileClickListener implements View.OnClickListener {
    final SegmentDetailFragment fragment;

    OpenProfileClickListener(SegmentDetailFragment fragment) {
        this.fragment = fragment;
    }

    public void onClick(View view) {
        Bundle bundle = new Bundle();
        bundle.putParcelable("entity_simple_profile", fragment.segment.relatedEntity);
        ActivityLauncher.open(fragment.getActivity(), EntityFragment.class.getName(), bundle);
    }
}
