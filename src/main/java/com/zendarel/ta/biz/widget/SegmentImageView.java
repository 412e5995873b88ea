/*
 * RelativeLayout that inflates an image and a hidden tips label, then loads images according to
 * the URI prefix through ImageLoaderHelper. HTTP URIs are passed through ImageType.NORMAL and
 * shown with header options. File URIs are shown unchanged with default options, and any other URI
 * is ignored. showTips reveals the label with the given text.
 */
package com.zendarel.ta.biz.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zendarel.ta.R;
import com.zendarel.ta.biz.pojo.ImageType;
import com.zendarel.ta.biz.pojo.UriPrefixes;
import com.zendarel.ta.common.display.ImageOptions;
import com.zendarel.ta.lib.util.ImageLoaderHelper;

/**
 * 自定义的segment ImageView载体
 * 
 */
public class SegmentImageView extends RelativeLayout {

	private Context context;
	private ImageView imageView;
	private TextView tipsView;

	public SegmentImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);
	}

	public SegmentImageView(Context context) {
		super(context);
		initView(context);
	}

	public SegmentImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initView(context);
	}

	private void initView(Context context) {
		//预览视图
		if (isInEditMode()) {
			return;
		}
		this.context = context;

		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.segment_imageview, this);
		imageView = (ImageView) findViewById(R.id.img);
		// CENTER_CROP fills the view and crops whatever overflows.
		imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
		tipsView = (TextView) findViewById(R.id.tips);
		tipsView.setVisibility(View.GONE);

	}

	public void loadImage(String uri) {
		// uri must not be null, since startsWith is called on it directly.
		if (uri.startsWith(UriPrefixes.httpPrefix)) {
			ImageLoaderHelper.displayImage(ImageType.NORMAL.withImageType(uri), imageView, ImageOptions.getHeaderOptions());
		} else if(uri.startsWith(UriPrefixes.filePrefix)){
			ImageLoaderHelper.displayImage(uri, imageView, ImageOptions.getDefaultOptions());
		}
	}
	
	public void showTips(String tips){
		// The label starts GONE in initView and is shown here.
		tipsView.setVisibility(View.VISIBLE);
		tipsView.setText(tips);
	}
}
