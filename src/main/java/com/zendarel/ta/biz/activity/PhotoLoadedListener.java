/*
 * Chains a second load onto a first one for a pager page. The activity is reached through the
 * adapter's activity field. The start, failure and cancel callbacks are empty and have no effect.
 * The item, holder and position are fixed when the listener is built, so each listener serves
 * exactly one page.
 */
package com.zendarel.ta.biz.activity;

import android.graphics.Bitmap;
import android.view.View;

import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.zendarel.ta.biz.pojo.profile.ViewSnapshot;

/**
 * Loads the original image for this item, holder and position only once the thumbnail has loaded.
 * On failure or cancel the original is not loaded.
 */
class PhotoLoadedListener implements ImageLoadingListener {

    final NormalPhotoBrowserActivity.PhotoPagerAdapter adapter;
    final ViewSnapshot item;
    final NormalPhotoBrowserActivity.ItemHolder holder;
    final int position;

    PhotoLoadedListener(final NormalPhotoBrowserActivity.PhotoPagerAdapter adapter,
                        final ViewSnapshot item,
                        final NormalPhotoBrowserActivity.ItemHolder holder,
                        final int position) {
        this.adapter = adapter;
        this.item = item;
        this.holder = holder;
        this.position = position;
    }

    @Override
    public void onLoadingStarted(String imageUri, View view) {

    }

    @Override
    public void onLoadingFailed(String imageUri, View view, FailReason failReason) {

    }

    @Override
    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
        // Only the item, holder and position captured at construction are passed on; the
        // callback's imageUri, view and bitmap are not used.
        adapter.activity.loadImage(item, holder, position);
    }

    @Override
    public void onLoadingCancelled(String imageUri, View view) {

    }
}
