/*
 * Animator update listener that scales the index fragment's right-hand list panel uniformly and
 * swaps it for the search, shake and drawer images when the scale reaches zero.
 */
package com.zendarel.ta.biz.entity.relation;

import android.animation.ValueAnimator;
import android.view.View;

class ScaleUpdateListener implements ValueAnimator.AnimatorUpdateListener {

	final IndexFragment layout;

	ScaleUpdateListener(IndexFragment layout) {
		this.layout = layout;
	}

	@Override
	public void onAnimationUpdate(ValueAnimator valueAnimator) {
		float f = ((Float) valueAnimator.getAnimatedValue()).floatValue();
		layout.rightListLayout.setScaleX(f);
		layout.rightListLayout.setScaleY(f);
		// This is an exact comparison, so the visibility swap happens only on a frame whose value
		// is exactly 0.
		if (f == 0) {
			layout.rightListLayout.setVisibility(View.GONE);
			layout.searchImage.setVisibility(View.VISIBLE);
			layout.shakeImage.setVisibility(View.VISIBLE);
			layout.drawerImage.setVisibility(View.VISIBLE);
		}
	}
}
