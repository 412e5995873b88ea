/*
 * Forwards a long press on a page to the pager's listener, together with the page position.
 */
package com.zendarel.ta.biz.adapter;

import android.view.View;

class PhotoLongClickListener implements View.OnLongClickListener {

	final PhotoPagerAdapter pagerAdapter;
	final int position;

	PhotoLongClickListener(PhotoPagerAdapter pagerAdapter, int position) {
		this.pagerAdapter = pagerAdapter;
		this.position = position;
	}

	@Override
	public boolean onLongClick(View view) {
		if (pagerAdapter.listener != null) {
			pagerAdapter.listener.onImageLongClick(position);
		}
		// Returns true even with no listener, so the press is always consumed.
		return true;
	}
}
