/*
 * Image-loading callbacks for one pager item. The item's progress bar is shown when loading starts
 * and hidden again when the load fails, is cancelled or completes; on completion the photo view's
 * update is also called.
 */
package com.zendarel.ta.biz.activity;

import android.graphics.Bitmap;
import android.view.View;

import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

class PhotoDisplayListener implements ImageLoadingListener {

    final NormalPhotoBrowserActivity.PhotoPagerAdapter adapter;
    final NormalPhotoBrowserActivity.ItemHolder holder;

    PhotoDisplayListener(final NormalPhotoBrowserActivity.PhotoPagerAdapter adapter,
                         final NormalPhotoBrowserActivity.ItemHolder holder) {
        this.adapter = adapter;
        this.holder = holder;
    }

    @Override
    public void onLoadingStarted(String imageUri, View view) {
        holder.progressBar.setVisibility(View.VISIBLE);
    }

    @Override
    public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
        // Failure and cancel hide the progress bar without calling update, so only a completed
        // load refreshes the photo view.
        holder.progressBar.setVisibility(View.GONE);
    }

    @Override
    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
        holder.progressBar.setVisibility(View.GONE);
        holder.photoView.update();
    }

    @Override
    public void onLoadingCancelled(String imageUri, View view) {
        holder.progressBar.setVisibility(View.GONE);
    }
}
