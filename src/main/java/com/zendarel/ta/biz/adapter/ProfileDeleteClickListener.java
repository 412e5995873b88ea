/*
 * Sends a delete-button tap to the ProfileDeleteListener of the adapter that owns the view holder,
 * along with the profile bound when this listener was made. A null listener makes the tap do
 * nothing.
 */
package com.zendarel.ta.biz.adapter;

import android.view.View;

import com.zendarel.ta.net.model.item.user.UserRelatedEntityProfile;

 class ProfileDeleteClickListener implements View.OnClickListener {
	 
	 final ProfileListAdapter.ProfileViewHolder holder; 
	 final UserRelatedEntityProfile profile;
	 
	 ProfileDeleteClickListener(ProfileListAdapter.ProfileViewHolder holder, UserRelatedEntityProfile profile) {
		 this.holder = holder;
		 this.profile = profile;
	 }
	 
		@Override
		public void onClick(View v) {
			if(holder.adapter.listener != null) {
				holder.adapter.listener.onDelete(v, profile);
			}
		}
	  }
