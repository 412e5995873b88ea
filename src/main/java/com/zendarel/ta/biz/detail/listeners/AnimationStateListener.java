/*
 * Keeps the owning ScanEntityFragment's related list shown during an animation: at both start and
 * end it makes relatedList visible and sets listVisible to true, so the flag matches the view. A
 * repeat changes nothing.
 */
package com.zendarel.ta.biz.detail.listeners;

import android.view.View;
import android.view.animation.Animation;

/**
 * 动画监听器
 */
class AnimationStateListener implements Animation.AnimationListener {

    final ScanEntityFragment owner;

    AnimationStateListener(ScanEntityFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onAnimationStart(Animation animation) {
        owner.relatedList.setVisibility(View.VISIBLE);
        owner.listVisible = true;
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        owner.relatedList.setVisibility(View.VISIBLE);
        owner.listVisible = true;
    }

    @Override
    public void onAnimationRepeat(Animation animation) { }
}
