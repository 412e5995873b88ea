/*
 * Writes debug and info messages to logcat through android.util.Log and returns Log's result.
 */
package com.zendarel.ta.biz.widget.PhotoView.logging;

import android.util.Log;

/**
 * Logcat
 */
public class LogcatLogger implements Logger {

	@Override
	public int debug(String tag, String msg) {
		return Log.d(tag, msg);
	}

	@Override
	public int info(String tag, String msg) {
		return Log.i(tag, msg);
	}
}
