/*
 * Turns on looping for a splash video once its player is prepared, so playback repeats on its own.
 */
package com.zendarel.ta.biz.adapter;

import android.media.MediaPlayer;

class LoopingPreparedListener implements MediaPlayer.OnPreparedListener {

	final SplashPagerAdapter pager;

	LoopingPreparedListener(SplashPagerAdapter pager) {
		this.pager = pager;
	}
	
	// 循环播放
	@Override
	public void onPrepared(MediaPlayer mp) {
		mp.setLooping(true);
	}
}
