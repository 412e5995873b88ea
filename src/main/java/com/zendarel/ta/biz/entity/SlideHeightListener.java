/*
 * Per-frame listener that moves toolbarView's bottom edge away from startBottom by the animated
 * fraction of heightDelta.
 */
package com.zendarel.ta.biz.entity;

import android.animation.ValueAnimator;

import com.zendarel.ta.lib.log.Logger;

class SlideHeightListener implements ValueAnimator.AnimatorUpdateListener {

    final EntityFragment owner;
    final int startBottom;
    final int heightDelta;

    SlideHeightListener(EntityFragment entityFragment, int startBottom, int heightDelta) {

        this.owner = entityFragment;
        this.startBottom = startBottom;
        this.heightDelta = heightDelta;
    }

    @Override
    public void onAnimationUpdate(ValueAnimator animation) {
        // The animator must yield Float values or this cast throws; e.g. 0.5 with startBottom 100
        // and heightDelta 50 gives 100 + 25 = 125, truncated toward zero.
        float fraction = (Float) animation.getAnimatedValue();
        int currentHeight = (int) (fraction * heightDelta);
        currentHeight += startBottom;
        // Logs each frame at error level.
        Logger.error("onAnimationUpdate:%d", currentHeight);
        owner.toolbarView.setBottom(currentHeight);
        owner.toolbarView.requestLayout();
    }
}
