/*
 * Animator update listener that moves the index fragment's background view sideways, feeding each
 * animated value into its X offset.
 */
package com.zendarel.ta.biz.entity.relation;

import android.animation.ValueAnimator;

class FadeUpdateListener implements ValueAnimator.AnimatorUpdateListener {

	final IndexFragment layout;

	FadeUpdateListener(IndexFragment layout) {
		this.layout = layout;
	}

	@Override
	public void onAnimationUpdate(ValueAnimator valueAnimator) {
		Object object = valueAnimator.getAnimatedValue();
		// The cast requires a float-valued animator; any other value type throws
		// ClassCastException here.
		layout.bgView.setOffsetX(((Float) object).floatValue());
	}

}
