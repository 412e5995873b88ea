/*
 * Tracks one image load into a photo page. The holder's progress bar is shown when loading starts
 * and hidden when the load fails, is cancelled or completes. A successful load also resets the
 * photo view's scale type and refreshes it.
 */
package com.zendarel.ta.biz.activity;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

class PhotoLoadingListener implements ImageLoadingListener {
    final NormalPhotoBrowserActivity activity;
    final NormalPhotoBrowserActivity.ItemHolder holder;

    PhotoLoadingListener(final NormalPhotoBrowserActivity activity,
                         final NormalPhotoBrowserActivity.ItemHolder holder) {
        this.activity = activity;
        this.holder = holder;
    }

    @Override
    public void onLoadingStarted(String url, View view) {
        holder.progressBar.setVisibility(View.VISIBLE);
    }

    @Override
    public void onLoadingFailed(String url, View view, FailReason fLoadingResult) {
        holder.progressBar.setVisibility(View.GONE);
    }

    @Override
    public void onLoadingComplete(String url, View view, Bitmap loadedImage) {
        // FIT_CENTER is set before update is called, so the refreshed view scales the whole image
        // to fit inside its bounds, centred; failure and cancel leave the scale type unchanged.
        holder.photoView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        holder.progressBar.setVisibility(View.GONE);
        holder.photoView.update();
    }

    @Override
    public void onLoadingCancelled(String url, View view) {
        holder.progressBar.setVisibility(View.GONE);
    }
}
