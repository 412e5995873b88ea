/*
 * Flips the selected flag of the tapped topic in the fragment's shared entity adapter and redraws
 * the grid. EntityConfirmListener later reads the same flags.
 */
package com.zendarel.ta.biz.account2;

import android.view.View;
import android.widget.AdapterView;

import com.zendarel.ta.biz.provider.SelectedEntitySimpleProfile;

/**
 * 切换TAG的选择状态
 */
class EntityToggleListener implements android.widget.AdapterView.OnItemClickListener {

	final NewFriendFragment fragment;

	EntityToggleListener(NewFriendFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// resetState returns the same adapter on every call, so the toggled flag is still there at
		// the confirm step.
		SelectedEntitySimpleProfile item = (SelectedEntitySimpleProfile)fragment.resetState().getItem(position);
		item.selected = !item.selected;

		// 刷新数据
		fragment.resetState().notifyDataSetChanged();
	}

}
