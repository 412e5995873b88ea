/*
 * Treats a click on a splash page as a back press, but only when the pager's context is an
 * Activity; with any other context the click is ignored.
 */
package com.zendarel.ta.biz.adapter;

import android.app.Activity;
import android.view.View;

class ClickToBackListener implements View.OnClickListener {

	final SplashPagerAdapter pager;

	ClickToBackListener(SplashPagerAdapter pager) {
		this.pager = pager;
	}

	@Override
	public void onClick(View v) {
		if (this.pager.context instanceof Activity) {
			((Activity) this.pager.context).onBackPressed();
		}
	}
}
