/*
 * Animator listener for SmoothImageView that acts only on end: for target state 1 it resets the
 * background alpha, then notifies the transform listener with the target state, and finally clears
 * the transforming flag.
 */
package com.zendarel.ta.biz.widget;

import android.animation.Animator;

/**
 * 动画结束监听器
 */
class SmoothAnimationEndListener implements Animator.AnimatorListener {
    final SmoothImageView imageView; // 填充控件
    final int targetState; // 目标状态

    SmoothAnimationEndListener(SmoothImageView imageView, int targetState) {
        this.imageView = imageView;
        this.targetState = targetState;
    }

    @Override
    public void onAnimationStart(Animator animation) {
    }

    @Override
    public void onAnimationRepeat(Animator animation) {
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        if (targetState == 1) {
            imageView.bgAlpha = 0; // 恢复背景透明状态
        }
        if (imageView.transformListener != null) {
            imageView.transformListener.onAnimationEnd(targetState); // 调用变换监听器
        }
        // Cleared after the callback, so code in the transform listener still sees transforming as
        // true.
        imageView.transforming = false;
    }

    @Override
    public void onAnimationCancel(Animator animation) {
    }
}
