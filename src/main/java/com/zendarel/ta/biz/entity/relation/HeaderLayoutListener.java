/*
 * Global-layout callback that places three views of the index fragment once the view pager has
 * been laid out. It unregisters itself and then sets margins for the write image, the collect
 * image and the entity layout from half the screen width, a vertical offset and dimension
 * resources. Finally it makes all three views visible.
 */
package com.zendarel.ta.biz.entity.relation;

import android.os.Build;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.RelativeLayout;

import com.zendarel.ta.R;

class HeaderLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {

	final IndexFragment layout;
	final int width;
	final int offset;

	HeaderLayoutListener(IndexFragment layout, int width, int offset) {
		this.layout = layout;
		this.width = width;
		this.offset = offset;
	}

	@Override
	public void onGlobalLayout() {
		ViewTreeObserver observer = layout.viewPager.getViewTreeObserver();
		if (observer != null) {
			// Before JELLY_BEAN only the older removeGlobalOnLayoutListener exists; unregistering
			// first makes the placement run once rather than on every later layout pass.
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
				observer.removeGlobalOnLayoutListener(this);
			} else {
				observer.removeOnGlobalLayoutListener(this);
			}
		}
		RelativeLayout.LayoutParams writeParams = (RelativeLayout.LayoutParams) layout.writeImage
				.getLayoutParams();
		// The left margin is width/2 minus twice dp_50 minus dp_30, and the top margin is width/2
		// minus offset. For example, with width 1080, dp_50 at 150 px, dp_30 at 90 px and offset
		// 100, the margins are left 150 and top 440.
		writeParams
				.setMargins(
						width
								/ 2
								- layout.getResources().getDimensionPixelOffset(
										R.dimen.dp_50)
								* 2
								- layout.getResources().getDimensionPixelOffset(
										R.dimen.dp_30), width / 2 - offset, 0,
						0);
		layout.writeImage.setLayoutParams(writeParams);
		RelativeLayout.LayoutParams collectImageParams = (RelativeLayout.LayoutParams) layout.collectImage
				.getLayoutParams();
		collectImageParams.setMargins(width / 2
				- layout.getResources().getDimensionPixelOffset(
						R.dimen.dp_60), width / 2
				- layout.getResources().getDimensionPixelOffset(
						R.dimen.dp_30)
				- offset, 0, 0);
		layout.collectImage.setLayoutParams(collectImageParams);
		RelativeLayout.LayoutParams entityParams = (RelativeLayout.LayoutParams) layout.entityLayout
				.getLayoutParams();
		// Unlike the other two views, the entity layout is placed with a bottom margin of width/2
		// minus dp_25 and no top margin.
		entityParams.setMargins(width / 2
				- layout.getResources().getDimensionPixelOffset(
						R.dimen.dp_60), 0, 0, width / 2
				- layout.getResources().getDimensionPixelOffset(
						R.dimen.dp_25));
		layout.entityLayout.setLayoutParams(entityParams);
		layout.writeImage.setVisibility(View.VISIBLE);
		layout.collectImage.setVisibility(View.VISIBLE);
		layout.entityLayout.setVisibility(View.VISIBLE);
	}
}
