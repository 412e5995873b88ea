/*
 * VideoView whose measurement ignores the video's aspect ratio and takes whatever size the parent
 * offers, so it fills the available area. The other overrides only delegate.
 */
package com.zendarel.ta.biz.widget;

import android.content.Context;
import android.media.MediaPlayer;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.widget.VideoView;

public class MyVideoView extends VideoView {
	public MyVideoView(final Context context, final AttributeSet attrs,
			final int defStyle) {
		super(context, attrs, defStyle);
	}

	public MyVideoView(final Context context, final AttributeSet attrs) {
		super(context, attrs);
	}

	public MyVideoView(final Context context) {
		super(context);
	}

	@Override
	protected void onMeasure(final int widthMeasureSpec,
			final int heightMeasureSpec) {
		//默认平铺整个页面
		int width = getDefaultSize(0, widthMeasureSpec);
		// With a minimum of 0, getDefaultSize returns the spec size for EXACTLY and AT_MOST, and 0
		// for UNSPECIFIED.
		int height = getDefaultSize(0, heightMeasureSpec);
		setMeasuredDimension(width, height);
	}
	
	@Override
	public void setOnPreparedListener(MediaPlayer.OnPreparedListener l) {
		super.setOnPreparedListener(l);
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return super.onKeyDown(keyCode, event);
	}
}
