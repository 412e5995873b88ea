package com.zendarel.ta.biz.detail.listeners;

import android.view.View;
import android.view.animation.Animation;

/**
 * Shows the view at start and hides it at end. listVisible is true in between.
 */
class AnimationVisibilityListener implements Animation.AnimationListener {
	final ScanEntityFragment owner;

	AnimationVisibilityListener(ScanEntityFragment fragment) {
		this.owner = fragment;
	}

	@Override
	public void onAnimationEnd(Animation animation) {
		this.owner.relatedList.setVisibility(View.GONE);
		this.owner.listVisible = false;
	}

	@Override
	public void onAnimationRepeat(Animation animation) {
	}

	@Override
	public void onAnimationStart(Animation animation) {
		this.owner.relatedList.setVisibility(View.VISIBLE);
		this.owner.listVisible = true;
	}
}
