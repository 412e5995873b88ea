/*
 * Shows a progress bar while a splash image loads and hides it when loading fails, is cancelled or
 * completes. On completion it places the bitmap itself, because the pager uses loadImage rather
 * than binding the view directly.
 */
package com.zendarel.ta.biz.adapter;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.zendarel.ta.lib.util.DeviceUtils;

class ImageLoadCallback extends SimpleImageLoadingListener {

	final SplashPagerAdapter pager;

	final ProgressBar progressBar;

	final ImageView imageView;

	ImageLoadCallback(SplashPagerAdapter pager, ProgressBar progressBar, ImageView imageView) {
		this.pager = pager;
		this.progressBar = progressBar;
		this.imageView = imageView;
	}

	@Override
	public void onLoadingStarted(String imageUri, View view) {
		this.progressBar.setVisibility(View.VISIBLE);
		super.onLoadingStarted(imageUri, view);
	}

	// 加载失败
	@Override
	public void onLoadingFailed(String imageUri, android.view.View view, FailReason failReason) {
		this.progressBar.setVisibility(View.GONE);
		super.onLoadingFailed(imageUri, view, failReason);
	}

	// 加载取消
	@Override
	public void onLoadingCancelled(String imageUri, View view) {
		this.progressBar.setVisibility(View.GONE);
		super.onLoadingCancelled(imageUri, view);
	}

	@Override
	public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
		// 成功
		this.progressBar.setVisibility(View.GONE);

		// 如果图片宽度不大于屏幕宽度，则直接将图片拉伸
		if (loadedImage.getWidth() <= DeviceUtils.getScreenWidth(this.pager.context)) {
			// 屏幕宽度与图片宽度之比
			float ratio = (float) DeviceUtils.getScreenWidth(this.pager.context) / (float) loadedImage.getWidth();
			// 重新设置高度
			int imageHeight = (int) (ratio * (float) loadedImage.getHeight());
			// 最小高度
			imageView.setMinimumHeight(imageHeight);
			// 背景，直接拉伸
			this.imageView.setBackgroundDrawable(new BitmapDrawable(loadedImage));
		} else {
			// 直接设置图片
			this.imageView.setImageBitmap(loadedImage);
		}
		super.onLoadingComplete(imageUri, view, loadedImage);
	}
}
