/*
 * Animates the owner's toolbar height frame by frame: each update sets its bottom edge from the
 * animated fraction, then asks the content view to lay out again.
 */
package com.zendarel.ta.biz.entity;

import android.animation.ValueAnimator;

class HeightAnimatorListener implements ValueAnimator.AnimatorUpdateListener {
	
	final EntityFragment owner;
	final int startBottom;//动画开始时的bottom
	final int heightScale;//bottom的最大变化量

	HeightAnimatorListener(EntityFragment owner, int startBottom, int heightScale){
		this.owner = owner;
		this.startBottom = startBottom;
		this.heightScale = heightScale;
	}
	
	@Override
	public void onAnimationUpdate(ValueAnimator animation) {
		// Expects a float animator: start 200, scale -80, value 0.5 gives bottom 160.
		int bottom = startBottom + (int)((Float)animation.getAnimatedValue() * heightScale);
		owner.toolbarView.setBottom(bottom);
		owner.contentView.requestLayout();
	}

}
