/*
 * Starts a splash video again when playback completes, using the VideoView captured at creation,
 * so the video keeps repeating.
 */
package com.zendarel.ta.biz.adapter;

import android.media.MediaPlayer;
import android.widget.VideoView;

class VideoRestartListener implements MediaPlayer.OnCompletionListener {

	final SplashPagerAdapter pager;

	final VideoView video;

	VideoRestartListener(SplashPagerAdapter pager, VideoView video) {
		this.pager = pager;
		this.video = video;
	}

	// 视频结束
	@Override
	public void onCompletion(MediaPlayer mp) {
		this.video.start();
	}
}
