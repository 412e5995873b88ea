/*
 * Turns every matrix change of a page's photo view into an onImageTap call on the pager's
 * listener; scale changes are ignored.
 */
package com.zendarel.ta.biz.adapter;

import com.zendarel.ta.biz.widget.PhotoView.PhotoView;

class PhotoTapListener implements PhotoView.PhotoViewListener {

	final PhotoPagerAdapter pagerAdapter;

	PhotoTapListener(PhotoPagerAdapter pagerAdapter) {
		this.pagerAdapter = pagerAdapter;
	}

	@Override
	public void onScaleChanged(PhotoView view) {
	}

	@Override
	public void onMatrixChanged(PhotoView view) {
		if (pagerAdapter.listener != null) {
			pagerAdapter.listener.onImageTap();
		}
	}

}
