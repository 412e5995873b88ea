/*
 * Pages through splash content in a ViewPager, each page inflated from one layout that holds a
 * video, an image and a progress bar. The constructor picks the source: drawable resources, or
 * video resources with optional fallback images. instantiateItem fills each page from the first
 * source that is set. Images can close the screen on click through ClickToBackListener, videos
 * repeat through LoopingPreparedListener and VideoRestartListener, and network images are placed
 * by ImageLoadCallback.
 */
package com.zendarel.ta.biz.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.support.v4.view.PagerAdapter;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.VideoView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.LoadedFrom;
import com.nostra13.universalimageloader.core.imageaware.ImageViewAware;
import com.zendarel.ta.R;
import com.zendarel.ta.biz.pojo.ImageType;
import com.zendarel.ta.common.display.ImageOptions;

public class SplashPagerAdapter extends PagerAdapter {

	// 点击图片后返回
	private boolean clickToBack = true;

	// 视频模式的处理
	private boolean videoMode = false;

	// ---------------------------------------------------------------------------------------------
	// Field
	// ---------------------------------------------------------------------------------------------

	private String[] urls;

	private int[] resourceIds;

	/**
	 * Raw resource ids of the videos, one per page.
	 */
	private int[] videoResIds;

	/**
	 * Drawable ids shown with each video, indexed by the same page position; when set, the array
	 * needs at least as many entries as videoResIds.
	 */
	private int[] fallbackResIds;

	private Bitmap[] bitmaps;

	// 上下文
	Context context;

	// ---------------------------------------------------------------------------------------------
	// Constructor
	// ---------------------------------------------------------------------------------------------

	public SplashPagerAdapter(Context context, int[] resourceIds) {
		this.context = context;
		this.resourceIds = resourceIds;
	}

	public SplashPagerAdapter(Context context, int[] videoResIds, int[] fallbackResIds) {
		this.context = context;
		this.videoResIds = videoResIds;
		this.fallbackResIds = fallbackResIds;
		// Video mode makes the VideoView visible on every page.
		this.videoMode = true;
	}

	// ---------------------------------------------------------------------------------------------
	// Config
	// ---------------------------------------------------------------------------------------------

	public void setClickToBack(boolean clickToBack) {
		// Affects only pages created afterwards, since the click listener is attached in
		// instantiateItem.
		this.clickToBack = clickToBack;
	}

	// ---------------------------------------------------------------------------------------------
	// Override
	// ---------------------------------------------------------------------------------------------

	@Override
	public int getCount() {
		// The first non-null source decides the count, checked in this order: resource ids, URLs,
		// bitmaps, then video ids.
		return this.resourceIds != null ? this.resourceIds.length
				: this.urls != null ? this.urls.length
						: this.bitmaps != null ? this.bitmaps.length
								: this.videoResIds != null ? this.videoResIds.length : 0;
	}

	@Override
	public boolean isViewFromObject(View view, Object o) {
		// Pages are keyed by their root view, which instantiateItem returns as the key.
		return view == o;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		Log.i("dev", String.valueOf(position));

		LayoutInflater inflater = LayoutInflater.from(this.context);
		View view = inflater.inflate(R.layout.viewpager_splash_layout, container, false);

		VideoView video = (VideoView) view.findViewById(R.id.video);
		ImageView image = (ImageView) view.findViewById(R.id.image);
		ProgressBar loading = (ProgressBar) view.findViewById(R.id.loading);

		// 显示视频
		if (videoMode) {
			video.setVisibility(View.VISIBLE);
		}

		// 点击图片关闭，默认是关闭
		if (clickToBack) {
			image.setOnClickListener(new ClickToBackListener(this));
		}

		// 如果是资源id
		if (this.resourceIds != null) {
			// Resource ids take priority: when they are set, the video, URL and bitmap sources are
			// ignored.
			image.setImageDrawable(this.context.getResources().getDrawable(this.resourceIds[position]));
		}
		// 视频处理
		else if (this.videoResIds != null) {

			// 如果留有备用图
			if (this.fallbackResIds != null) {
				// The fallback drawable for this position is set on the same page's image view.
				image.setImageDrawable(this.context.getResources().getDrawable(this.fallbackResIds[position]));
			}

			// 视频地址
			video.setVideoURI(Uri.parse(
					String.format("android.resource://%s/%s", this.context.getPackageName(), String.valueOf(this.videoResIds[position]))));
			// 设置监听器，循环播放自定义监听器
			video.setOnPreparedListener(new LoopingPreparedListener(this));
			// 播放结束监听器，循环播放的监听器
			video.setOnCompletionListener(new VideoRestartListener(this, video));
			// 开始
			video.start();
		}
		// 如果是网络图片
		else if (this.urls != null) {
			// The URL is turned into its original-size variant. loadImage then hands the bitmap to
			// ImageLoadCallback, which also manages the progress bar.
			String url = ImageType.ORIG.withImageType(this.urls[position]);
			ImageLoader.getInstance().loadImage(url, ImageOptions.getPlainOptions(), new ImageLoadCallback(this, loading, image));
		} else if (this.bitmaps != null) {
			// Bitmaps are shown through the default options' displayer, reported as loaded from
			// the network.
			ImageOptions.getDefaultOptions().getDisplayer().display(this.bitmaps[position], new ImageViewAware(image), LoadedFrom.NETWORK);
		}

		// 添加至container，返回视图
		container.addView(view, 0);
		return view;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		// Removes the page view that instantiateItem returned for this position.
		container.removeView((View) object);
	}
}
