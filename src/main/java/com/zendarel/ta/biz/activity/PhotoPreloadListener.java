/*
 * Image-loading callback for a preload into a photo page: only completion reacts, by calling
 * update on the holder's photo view. Start, failure and cancel are ignored, so unlike the other
 * photo listeners this one never shows or hides the progress bar.
 */
package com.zendarel.ta.biz.activity;

import android.graphics.Bitmap;
import android.view.View;

import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

class PhotoPreloadListener implements ImageLoadingListener {
    final NormalPhotoBrowserActivity.PhotoPagerAdapter adapter;
    final NormalPhotoBrowserActivity.ItemHolder holder;

    PhotoPreloadListener(final NormalPhotoBrowserActivity.PhotoPagerAdapter adapter,
                       final NormalPhotoBrowserActivity.ItemHolder holder) {
        this.adapter = adapter;
        this.holder = holder;
    }

    @Override
    public void onLoadingStarted(String imageUri, View view) {

    }

    @Override
    public void onLoadingFailed(String imageUri, View view, FailReason failReason) {

    }

    @Override
    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
        holder.photoView.update();
    }

    @Override
    public void onLoadingCancelled(String imageUri, View view) {

    }
}
