/*
 * Click listener bound to one related-entity profile. A tap hands the owning adapter and that
 * profile to the adapter's deleteListener if one is set.
 */
package com.zendarel.ta.biz.adapter;

import android.view.View;

import com.zendarel.ta.net.model.item.user.UserRelatedEntityProfile;

class RelatedEntityDeleteClick implements View.OnClickListener {

	final RelatedEntityAdapter owner;
	final UserRelatedEntityProfile profile;
	
	RelatedEntityDeleteClick(RelatedEntityAdapter owner, UserRelatedEntityProfile profile) {
		this.owner = owner;
		this.profile = profile;
	}

	@Override
	public void onClick(View v) {
		if (owner.deleteListener != null) {
			owner.deleteListener.onDelete(owner, profile);
		}
	}
}
