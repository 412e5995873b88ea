/*
 * Drives a page's loading spinner through an image load and, on success, puts the bitmap into the
 * page's zoomable photo view.
 */
package com.zendarel.ta.biz.adapter;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.ProgressBar;

import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.zendarel.ta.biz.widget.PhotoView.PhotoView;

class PhotoLoadingListener extends SimpleImageLoadingListener {
	final PhotoPagerAdapter pagerAdapter;
	final ProgressBar progressBar;
	final PhotoView photoView;

	PhotoLoadingListener(PhotoPagerAdapter pagerAdapter, ProgressBar progressBar, PhotoView photoView) {
		this.pagerAdapter = pagerAdapter;
		this.progressBar = progressBar;
		this.photoView = photoView;
	}

	@Override
	public void onLoadingStarted(String imageUri, View view) {
		// Shown at the start and hidden again by each of the three ending callbacks below.
		progressBar.setVisibility(View.VISIBLE);
		super.onLoadingStarted(imageUri, view);
	}

	@Override
	public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
		progressBar.setVisibility(View.GONE);
		super.onLoadingFailed(imageUri, view, failReason);
	}

	@Override
	public void onLoadingCancelled(String imageUri, View view) {
		progressBar.setVisibility(View.GONE);
		super.onLoadingCancelled(imageUri, view);
	}

	@Override
	public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
		progressBar.setVisibility(View.GONE);
		// The bitmap is set here by hand because the pager starts this load through loadImage with
		// no target view.
		photoView.setImageBitmap(loadedImage);
		super.onLoadingComplete(imageUri, view, loadedImage);
	}

}
