/*
 * Reacts to photo view changes for one pager position. A matrix change makes the activity exit
 * with its transform animation, and a scale change posts a runnable that opens the save dialog for
 * this position.
 */
package com.zendarel.ta.biz.activity;

import com.zendarel.ta.biz.widget.PhotoView.PhotoView;
import com.zendarel.ta.lib.thread.ThreadHelper;
import com.zendarel.ta.lib.util.ClickGuard;

class PhotoTapListener implements PhotoView.PhotoViewListener {
    final NormalPhotoBrowserActivity.PhotoPagerAdapter adapter;
    final int position;

    PhotoTapListener(final NormalPhotoBrowserActivity.PhotoPagerAdapter adapter, final int position) {
        this.adapter = adapter;
        this.position = position;
    }

    @Override
    public void onMatrixChanged(PhotoView view) {
        // The exit is skipped whenever ClickGuard reports a fast click.
        if (!ClickGuard.isFastClick()) {
            adapter.activity.exitWithTransform();
        }
    }

    @Override
    public void onScaleChanged(PhotoView view) {
        // Posting through ThreadHelper runs the save dialog later rather than inside this
        // callback.
        ThreadHelper.post(new PhotoLongPressRunnable(this));
    }
}
