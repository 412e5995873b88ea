/*
 * Animator update listener that writes each animated float value into the index fragment's
 * background view as its X offset.
 */
package com.zendarel.ta.biz.entity.relation;

import android.animation.ValueAnimator;

class ShrinkUpdateListener implements ValueAnimator.AnimatorUpdateListener {

	final IndexFragment layout;

	ShrinkUpdateListener(IndexFragment layout) {
		this.layout = layout;
	}

	@Override
	public void onAnimationUpdate(ValueAnimator valueAnimator) {
		Object object = valueAnimator.getAnimatedValue();
		// The value must be a Float, so the animator has to be float-valued.
		layout.bgView.setOffsetX(((Float) object).floatValue());
	}
}
