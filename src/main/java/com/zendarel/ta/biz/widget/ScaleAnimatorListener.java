/*
 * On each animation frame, copies the animated scale, bounds and alpha into the SmoothImageView,
 * then redraws it and its window.
 */
package com.zendarel.ta.biz.widget;

import android.animation.ValueAnimator;
import android.app.Activity;

class ScaleAnimatorListener implements ValueAnimator.AnimatorUpdateListener {
    ScaleAnimatorListener(SmoothImageView view) {
	this.view = view;
    }

    public synchronized void onAnimationUpdate(ValueAnimator animation) {
	// Needs Float values named scale, left, top, width and height and an Integer named alpha; a
	// missing name unboxes null and throws.
	view.transform.scale = (Float) animation.getAnimatedValue("scale");
	view.transform.rect.left = (Float) animation.getAnimatedValue("left");
	view.transform.rect.top = (Float) animation.getAnimatedValue("top");
	view.transform.rect.width = (Float) animation.getAnimatedValue("width");
	view.transform.rect.height = (Float) animation.getAnimatedValue("height");
	view.alpha = (Integer) animation.getAnimatedValue("alpha");

	view.invalidate();
	((Activity) view.getContext()).getWindow().getDecorView().invalidate();
    }

    final SmoothImageView view;
}
