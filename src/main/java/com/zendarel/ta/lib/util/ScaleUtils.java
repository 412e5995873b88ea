/*
 * Returns 1.2 when the screen height in DeviceUtils.pxToDp units exceeds 700, otherwise 1.
 */
package com.zendarel.ta.lib.util;

import android.content.Context;

public class ScaleUtils {

    public static float getScaleFactor(Context context) {
	float s = 1f;

	int PIXEL_HEIGHT = DeviceUtils.pxToDp(context, DeviceUtils.getScreenHeight(context));
	if (PIXEL_HEIGHT > 700) {
	    s = 1.2f;
	}
	return s;
    }
}
