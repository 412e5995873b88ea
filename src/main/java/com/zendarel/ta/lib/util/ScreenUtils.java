package com.zendarel.ta.lib.util;

import android.content.Context;

/**
 * Screen-size checks for the tree screens, which lay themselves out in dp scaled by getScale.
 */
public class ScreenUtils {

    /** Screens shorter than this many dp get the small tree. */
    private static final int SMALL_SCREEN_HEIGHT_DP = 600;
    /** Screens shorter than this many dp get the narrow bottom margin. */
    private static final int COMPACT_MARGIN_HEIGHT_DP = 640;

    /**
     * The layout scale factor: 1.2 on tall screens, else 1.
     */
    public static float getScale(Context context) {
        return ScaleUtils.getScaleFactor(context);
    }

    public static boolean isSmallScreen(Context context) {
        return getScreenHeightDp(context) < SMALL_SCREEN_HEIGHT_DP;
    }

    public static boolean useCompactMargin(Context context) {
        return getScreenHeightDp(context) < COMPACT_MARGIN_HEIGHT_DP;
    }

    private static int getScreenHeightDp(Context context) {
        return DeviceUtils.pxToDp(context, DeviceUtils.getScreenHeight(context));
    }
}
