/*
 * Logs a warning under the "PullToRefresh" tag that names a deprecated attribute and its
 * replacement.
 */
package com.zendarel.ta.biz.widget.pulltorefresh2.internal;

import android.util.Log;

public class DeprecationWarner {
	
	public static void warnDeprecated(String oldAttr, String newAttr) {
		Log.w("PullToRefresh", "You're using the deprecated " + oldAttr + " attr, please switch over to " + newAttr);
	}

}
