/*
 * Opens the user profile screen for a tapped row of the new-friend list. The row's user is passed
 * under user_profile.
 */
package com.zendarel.ta.biz.account2;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.zendarel.ta.biz.pojo.UserSearchResult;
import com.zendarel.ta.lib.log.Logger;
import com.zendarel.ta.lib.util.ActivityLauncher;

/**
 * 好友标签点击触发
 *
 */
class FriendItemClickListener implements AdapterView.OnItemClickListener {

	final NewFriendFragment fragment;

	FriendItemClickListener(NewFriendFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Header rows shift list positions, so the header count is subtracted. With one header,
		// list position 3 becomes adapter index 2. Positions inside the header range are left as
		// they are.
		if(position >= fragment.listView.getHeaderViewsCount()){
			position=position-fragment.listView.getHeaderViewsCount();
		}
		Logger.debug("Item Click %d", position);
		UserSearchResult item = (UserSearchResult)fragment.getAdapter().getItem(position);
		// Rows without a user are ignored, so nothing opens.
		if (item == null || item.user == null) {
			return;
		}

		Bundle args = new Bundle();
		args.putParcelable("user_profile", item.user);
		ActivityLauncher.open(fragment.getActivity(), UserInfoFragment.class.getName(), args);
	}

}
