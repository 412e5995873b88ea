/*
 * Runnable that starts the given scale animation on the index fragment's third animated image when
 * it is run.
 */
package com.zendarel.ta.biz.entity.relation;

import android.view.animation.ScaleAnimation;

class ScaleInRunnable implements Runnable {

	final IndexFragment layout;
	final ScaleAnimation animation;

	ScaleInRunnable(IndexFragment layout, ScaleAnimation animation) {
		this.layout = layout;
		this.animation = animation;
	}

	@Override
	public void run() {
		layout.animateImage3.startAnimation(animation);
	}
}
