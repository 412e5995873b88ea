/*
 * Pages through photos given as URL strings or bitmaps, inflating a zoomable image view with a
 * spinner for each page. instantiateItem picks the source by which array is set, turns local paths
 * into file URIs, and attaches tap and long-press helpers that read the package-private listener.
 * The page layout is both added to the container and returned as the page key, which is what
 * isViewFromObject and destroyItem rely on. getBitmap supplies the same image for a position when
 * it is needed outside the pager.
 */
package com.zendarel.ta.biz.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.LoadedFrom;
import com.nostra13.universalimageloader.core.imageaware.ImageViewAware;
import com.zendarel.ta.R;
import com.zendarel.ta.biz.pojo.ImageType;
import com.zendarel.ta.biz.widget.PhotoView.PhotoView;
import com.zendarel.ta.common.display.ImageOptions;

/**
 * 支持照片大图预览、放大缩小的 PagerAdapter
 */
public class PhotoPagerAdapter extends PagerAdapter {

	private String[] urls;
	private int[] resIds;
	private Bitmap[] bitmaps;
	private Context context;
	/**
	 * Package-private so the tap and long-press helpers can read it when an event fires; while it
	 * is null, events are dropped.
	 */
	PhotoPagerListener listener;

	public void setListener(PhotoPagerListener listener) {
		this.listener = listener;
	}

	private boolean showLoading = true;
	private boolean flag = true;

	public PhotoPagerAdapter(Context context, String[] urls) {
		this.context = context;
		this.urls = urls;
	}

	public PhotoPagerAdapter(Context context, Bitmap[] bitmaps) {
		this.context = context;
		this.bitmaps = bitmaps;
	}

	@Override
	public int getCount() {
		// Counts the first non-null source in this order: resource ids, URLs, bitmaps; with none
		// set, the pager is empty.
		return resIds != null ? resIds.length : urls != null ? urls.length : bitmaps != null ? bitmaps.length : 0;
	}

	@Override
	public boolean isViewFromObject(View view, Object o) {
		return view == o;
	}

	@Override
	public Object instantiateItem(ViewGroup container, final int position) {
		View imageLayout = LayoutInflater.from(context).inflate(R.layout.viewpager_image_layout, container, false);
		PhotoView imageView = (PhotoView) imageLayout.findViewById(R.id.image);
		final ProgressBar spinner = (ProgressBar) imageLayout.findViewById(R.id.loading);

		imageView.setListener(new PhotoTapListener(this));
		imageView.setOnLongClickListener(new PhotoLongClickListener(this, position));

		if (resIds != null) {
			imageView.setImageDrawable(context.getResources().getDrawable(resIds[position]));
		} else if (urls != null) {
			final ImageLoader imageLoader = ImageLoader.getInstance();
			String uri = urls[position];
			boolean r = false;
			if (uri.startsWith("http://") || uri.startsWith("https://")) {
				uri = ImageType.ORIG.withImageType(urls[position]);
				r = true;
			} else if (uri.startsWith("file://")) {
				uri = urls[position];
			} else if (uri.startsWith("/")) {
				uri = "file:/" + urls[position];
			} else {
				uri = "file://" + urls[position];
			}

			// Remote loads go through loadImage with a listener that drives the spinner and sets
			// the bitmap; other URIs are displayed directly.
			if (r) {
				imageLoader.loadImage(uri, ImageOptions.getHeaderOptions(), new PhotoLoadingListener(this, spinner,
						imageView));
			} else {
				ImageLoader.getInstance().displayImage(uri, imageView, ImageOptions.getHeaderOptions());
			}
		} else if (bitmaps != null) {
			// Bitmaps go straight through the default options' displayer, labeled as loaded from
			// the network.
			ImageOptions.getDefaultOptions().getDisplayer()
					.display(bitmaps[position], new ImageViewAware(imageView), LoadedFrom.NETWORK);
		}

		// The container holds the same view that is returned, since isViewFromObject compares the
		// two by identity.
		container.addView(imageLayout, 0);

		return imageLayout;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}

	/**
	 * 如果初始化传递的bitmap数组则返回指定bitmap,
	 * 如果初始化传递的是url数组，则同步下载获得bitmap,可能导致阻塞
	 */
	public Bitmap getBitmap(int position) {
		// Bitmaps take priority over URLs; a position at or past the array length gives null.
		if (bitmaps != null && bitmaps.length > position) {
			return bitmaps[position];
		} else if (urls != null && urls.length > position) {
			String url = urls[position];
			url = ImageType.ORIG.withImageType(url);
			return url != null ? ImageLoader.getInstance().loadImageSync(url) : null;
		} else {
			return null;
		}
	}

	public interface PhotoPagerListener {
		/**
		 * 图片被长按事件
		 */
		void onImageLongClick(int position);

		void onImageTap();
	}
}
