/*
 * Records the clicked row as the adapter's selected index and asks the adapter to redraw, so every
 * row's mask is recomputed.
 */
package com.zendarel.ta.biz.adapter;

import android.view.View;

class AvatarClickListener implements View.OnClickListener {
	final EntityAvatarAdapter adapter;
	final int position;

	AvatarClickListener(EntityAvatarAdapter adapter, int position) {
		this.adapter = adapter;
		this.position = position;
	}

	@Override
	public void onClick(View view) {
		adapter.selectedIndex = position;
		adapter.notifyDataSetChanged();
	}
}
