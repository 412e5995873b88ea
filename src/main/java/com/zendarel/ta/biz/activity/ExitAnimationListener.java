/*
 * When the photo view's animation ends in state 2, finishes the photo browser and passes 0, 0 to
 * overridePendingTransition, so no window transition animation plays.
 */
package com.zendarel.ta.biz.activity;

import com.zendarel.ta.biz.widget.SmoothImageView;

class ExitAnimationListener implements SmoothImageView.OnAnimationEndListener {
    final NormalPhotoBrowserActivity activity;

    ExitAnimationListener(final NormalPhotoBrowserActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onAnimationEnd(int state) {
        if (state == 2) {
            activity.finish();
            activity.overridePendingTransition(0, 0);
        }
    }
}
