package com.zendarel.ta.biz.detail.listeners;

import android.view.animation.Animation;

/**
 * Shows the view at start (0 is VISIBLE) and hides it at end (8 is GONE). listVisible is true in
 * between.
 */
class AnimationVisibilityListener implements Animation.AnimationListener {
	final ScanEntityFragment owner;

	AnimationVisibilityListener(ScanEntityFragment fragment) {
		this.owner = fragment;
	}

	@Override
	public void onAnimationEnd(Animation animation) {
		this.owner.relatedList.setVisibility(8);
		this.owner.listVisible = false;
	}

	@Override
	public void onAnimationRepeat(Animation animation) {
	}

	@Override
	public void onAnimationStart(Animation animation) {
		this.owner.relatedList.setVisibility(0);
		this.owner.listVisible = true;
	}
}
