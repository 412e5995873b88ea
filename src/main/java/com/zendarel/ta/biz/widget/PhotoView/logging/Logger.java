/*
 * Minimal logging contract with two levels, debug and info.
 */
package com.zendarel.ta.biz.widget.PhotoView.logging;

public interface Logger {
	
	public int debug(String tag, String msg);
	public int info(String tag, String msg);
}
