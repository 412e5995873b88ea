/*
 * Debounces clicks with one static timestamp shared by every caller; true means under 1000 ms
 * since the last accepted click.
 */
package com.zendarel.ta.lib.util;

public class ClickGuard {
    private static long lastClickTime = 0;

    /**
     * 防止快速多次点击
     */
    public static boolean isFastClick() {
        long currentTime = System.currentTimeMillis();
        if (currentTime - lastClickTime < 1000) {
            return true;
        }
        // Only accepted clicks move the timestamp: calls at t, t+600 and t+1100 ms return false,
        // true, false.
        lastClickTime = currentTime;
        return false;
    }
}
