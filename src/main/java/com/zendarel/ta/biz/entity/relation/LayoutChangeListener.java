package com.zendarel.ta.biz.entity.relation;

import android.os.Build;
import android.view.ViewTreeObserver;

/**
 * Lays out the entity pager once the content view has its first layout, then removes itself so
 * that happens only once.
 */
class LayoutChangeListener implements ViewTreeObserver.OnGlobalLayoutListener {

	final IndexFragment layout;

	LayoutChangeListener(IndexFragment layout) {
		this.layout = layout;
	}

	@Override
	public void onGlobalLayout() {
		ViewTreeObserver observer = layout.contentView.getViewTreeObserver();
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
			observer.removeGlobalOnLayoutListener(this);
		} else {
			observer.removeOnGlobalLayoutListener(this);
		}
		layout.layoutViewPager();
	}
}
