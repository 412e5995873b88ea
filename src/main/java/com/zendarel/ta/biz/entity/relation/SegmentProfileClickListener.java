/*
 * Click handler for a segment tile that opens entity creation based on the segment's entity.
 * Entity id 10003 opens the type picker with no arguments; any other entity opens the creation
 * form with its type, subtype and name.
 */
package com.zendarel.ta.biz.entity.relation;

import android.os.Bundle;
import android.view.View;

import com.zendarel.ta.biz.entity.CreateEntityFragment;
import com.zendarel.ta.biz.entity.CreateEntityTypeFragment;
import com.zendarel.ta.lib.util.ActivityLauncher;
import com.zendarel.ta.net.model.item.entity.segment.SegmentProfile;

class SegmentProfileClickListener implements View.OnClickListener {

	final IndexFragment layout;
	final SegmentProfile profile;

	SegmentProfileClickListener(IndexFragment layout, SegmentProfile profile) {
		this.layout = layout;
		this.profile = profile;
	}

	@Override
	public void onClick(View view) {
		// The entity is read through the segment, so profile.entity must be non-null when the tile
		// is clicked.
		if (profile.entity.eid == 10003) {
			ActivityLauncher.open(layout.getActivity(),
					CreateEntityTypeFragment.class.getName(), null);
		} else {
			Bundle bundle = new Bundle();
			bundle.putInt("entity_type", profile.entity.type);
			bundle.putInt("entity_subtype", profile.entity.subType);
			bundle.putString("entity_name", profile.entity.name);
			ActivityLauncher.open(layout.getActivity(),
					CreateEntityFragment.class.getName(), bundle);
		}
	}

}
