package com.zendarel.ta.biz.entity;

import android.view.ViewGroup;
import android.view.ViewTreeObserver;

/**
 * Once the shaken entity's name is laid out, sizes the line under it to the name's width. Runs
 * once and then removes itself.
 */
class LayoutWidthListener implements ViewTreeObserver.OnGlobalLayoutListener {
    final ShakeEntityFragment fragment;

    LayoutWidthListener(ShakeEntityFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onGlobalLayout() {
        fragment.entityNameView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
        ViewGroup.LayoutParams params = fragment.lineView.getLayoutParams();
        params.width = fragment.entityNameView.getWidth();
        fragment.lineView.setLayoutParams(params);
    }
}
