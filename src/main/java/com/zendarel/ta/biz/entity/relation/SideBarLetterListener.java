/*
 * Side-bar listener that scrolls the friend list to the first friend under the touched letter and
 * briefly shows that letter in the activity's picker dialog.
 */
package com.zendarel.ta.biz.entity.relation;

import com.zendarel.ta.biz.adapter.FriendListAdapter;
import com.zendarel.ta.biz.widget.alphabet.SideBar;

class SideBarLetterListener implements SideBar.OnLetterChangeListener {

	final FriendWorldFragment fragment;

	SideBarLetterListener(FriendWorldFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onLetterChanged(String letter) {
		int position = ((FriendListAdapter) fragment.getAdapter())
				.getPositionForSection(letter.charAt(0));
		// The adapter returns an index among friends only, so the header count is added to get the
		// list position to scroll to.
		position += fragment.getListView().getHeaderViewsCount();
		if (position != -1) {
			fragment.getListView().smoothScrollToPosition(position);
		}
		fragment.getBaseActivity().getPickerDialog().setMessage(letter).showForDuration(1000);
	}

}
