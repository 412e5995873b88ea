/*
 * Item-click handler for the friend list. It converts the list position to an adapter index and
 * opens the user-info screen with that Friend attached as a parcelable.
 */
package com.zendarel.ta.biz.entity.relation;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.zendarel.ta.biz.account2.UserInfoFragment;
import com.zendarel.ta.lib.util.ActivityLauncher;
import com.zendarel.ta.net.model.item.user.Friend;

class FriendItemClickListener implements AdapterView.OnItemClickListener {

	final FriendWorldFragment fragment;

	FriendItemClickListener(FriendWorldFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// The header rows occupy the first list positions, so they are subtracted. With the three
		// headers FriendWorldFragment adds, list position 5 becomes adapter index 2.
		if (position >= fragment.listView.getHeaderViewsCount()) {
			position -= fragment.listView.getHeaderViewsCount();
		}
		final Friend friend = ((Friend) fragment.getAdapter().getItem(position));
		Bundle bundle = new Bundle();
		bundle.putParcelable("user_profile", friend);
		ActivityLauncher.open(fragment.getActivity(),
				UserInfoFragment.class.getName(), bundle);
	}

}
