/*
 * Click handler for an entity tile on the index screen that opens an entity-creation screen. The
 * tile's profile decides which screen opens: the entity-type picker, or the creation form with the
 * profile's type, subtype and name passed in.
 */
package com.zendarel.ta.biz.entity.relation;

import android.os.Bundle;
import android.view.View;

import com.zendarel.ta.biz.entity.CreateEntityFragment;
import com.zendarel.ta.biz.entity.CreateEntityTypeFragment;
import com.zendarel.ta.lib.util.ActivityLauncher;
import com.zendarel.ta.net.model.item.entity.EntitySimpleProfile;

class EntityProfileClickListener implements View.OnClickListener {

	final IndexFragment layout;
	final EntitySimpleProfile profile;

	EntityProfileClickListener(IndexFragment layout,
			EntitySimpleProfile profile) {
		this.layout = layout;
		this.profile = profile;
	}

	@Override
	public void onClick(View view) {
		// The profile with eid 10003 opens the type picker with no arguments; every other profile
		// opens the creation form filled in from its own fields.
		if (profile.eid == 10003) {
			ActivityLauncher.open(layout.getActivity(),
					CreateEntityTypeFragment.class.getName(), null);
		} else {
			Bundle bundle = new Bundle();
			bundle.putInt("entity_type", profile.type);
			bundle.putInt("entity_subtype", profile.subType);
			bundle.putString("entity_name", profile.name);
			ActivityLauncher.open(layout.getActivity(),
					CreateEntityFragment.class.getName(), bundle);
		}

	}

}
