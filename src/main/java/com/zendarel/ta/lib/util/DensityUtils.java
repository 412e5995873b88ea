package com.zendarel.ta.lib.util;

import android.content.Context;

/**
 * dp to pixel conversion without rounding, for layouts that scale their sizes further.
 */
public class DensityUtils {

    public static float dpToPx(Context context, float dp) {
        return dp * context.getResources().getDisplayMetrics().density;
    }
}
