package com.zendarel.ta.biz.entity;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

/**
 * When the shaken entity has faded in, clears the loading flag so the next shake is taken.
 */
class AnimationFlagListener extends AnimatorListenerAdapter {
    final ShakeEntityFragment fragment;

    AnimationFlagListener(ShakeEntityFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        fragment.loading = false;
    }
}
