/*
 * Reacts to the scan-line animation: start and repeat only log, while the end clears the
 * fragment's pending-capture flag, detaches the animation and hides the scan line.
 */
package com.zendarel.ta.biz.detail.listeners;

import android.view.View;
import android.view.animation.Animation;

import com.zendarel.ta.lib.log.Logger;

/**
 * 扫描线动画监听，动画结束后隐藏扫描线。
 */
class PreviewAnimationListener implements Animation.AnimationListener {
    private final ScanEntityFragment fragment;

    PreviewAnimationListener(ScanEntityFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onAnimationStart(Animation animation) {
        Logger.debug("AnimationStart");
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        Logger.debug("AnimationEnd");
        // Clearing the flag here is what lets CaptureClickListener accept the next tap.
        fragment.attachmentPending = false;
        fragment.scanLine.setAnimation(null);
        fragment.scanLine.setVisibility(View.GONE);
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
        Logger.debug("AnimationRepeat");
    }

}
