package com.zendarel.ta.lib.util;

import android.content.Context;
import android.os.Looper;
import android.widget.Toast;

import com.zendarel.ta.lib.thread.ThreadHelper;

/**
 * Short toasts from a string resource or a text. A call from a worker thread is posted to the main
 * thread, where toasts must be shown.
 */
public class ToastUtils {

    public static void show(Context context, int resId) {
        show(context, context.getString(resId));
    }

    public static void show(final Context context, final CharSequence text) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
        } else {
            ThreadHelper.post(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
                }
            });
        }
    }
}
