package com.zendarel.ta.lib.util;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Build;
import android.provider.Settings;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import java.lang.reflect.Method;

/**
 * Screen metrics, dp/px conversion, the device identity sent to the server, and soft keyboard and
 * clipboard helpers.
 */
public class DeviceUtils {

    /** Delay before the keyboard is asked for, so the view has its window focus by then. */
    private static final long KEYBOARD_DELAY_MS = 200L;

    public static float getDensity(Context context) {
        return context.getResources().getDisplayMetrics().density;
    }

    /**
     * Rounds to the nearest whole dp.
     */
    public static int pxToDp(Context context, float px) {
        return (int) (px / getDensity(context) + 0.5f);
    }

    /**
     * Rounds to the nearest whole pixel.
     */
    public static int dpToPx(Context context, float dp) {
        return (int) (dp * getDensity(context) + 0.5f);
    }

    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    /**
     * MD5 of the device's ANDROID_ID, sent as device_id. It stays the same for this device and
     * user, so uploads made from it can be matched later.
     */
    public static String getDeviceHash(Context context) {
        String androidId = Settings.Secure.getString(context.getContentResolver(),
                Settings.Secure.ANDROID_ID);
        return StringUtils.md5(androidId != null ? androidId : "");
    }

    /**
     * Sent as device_os.
     */
    public static String getOsName() {
        return "android";
    }

    public static void hideSoftInput(Context context, View view) {
        InputMethodManager imm = (InputMethodManager) context
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null && view != null) {
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    /**
     * Focuses the view now and opens the keyboard for it a moment later.
     */
    public static void showKeyboardDelayed(final View view) {
        view.requestFocus();
        view.postDelayed(new Runnable() {
            @Override
            public void run() {
                InputMethodManager imm = (InputMethodManager) view.getContext()
                        .getSystemService(Context.INPUT_METHOD_SERVICE);
                if (imm != null) {
                    imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
                }
            }
        }, KEYBOARD_DELAY_MS);
    }

    public static void copyToClipboard(Context context, String text) {
        ClipboardManager manager = (ClipboardManager) context
                .getSystemService(Context.CLIPBOARD_SERVICE);
        manager.setPrimaryClip(ClipData.newPlainText("text", text));
    }

    /**
     * Whether the device has a Meizu SmartBar. Meizu ROMs add Build.hasSmartBar(); older ones are
     * known by device name.
     */
    public static boolean hasSmartBar() {
        try {
            Method method = Build.class.getMethod("hasSmartBar");
            return ((Boolean) method.invoke(null)).booleanValue();
        } catch (Exception e) {
            // not a Meizu ROM with the method
        }
        return "mx2".equals(Build.DEVICE) || "mx3".equals(Build.DEVICE);
    }
}
