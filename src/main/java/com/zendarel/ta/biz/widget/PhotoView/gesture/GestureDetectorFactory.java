/*
 * Picks a detector by platform level and attaches the listener before returning it. Below 5 it
 * uses the single-pointer base, below 8 the multi-pointer one, and otherwise the scale-and-drag
 * one. For example, SDK_INT 7 yields a MultiPointerGestureDetector.
 */
package com.zendarel.ta.biz.widget.PhotoView.gesture;

import android.content.Context;
import android.os.Build;

public final class GestureDetectorFactory {

	public static GestureDetector2 create(Context context, OnGestureListener listener) {

        final GestureDetector2 gestureDetector;
        final int version = Build.VERSION.SDK_INT;
        if (version < 5) {
            gestureDetector = new BaseGestureDetector(context);
        } else if (version < 8) {
            gestureDetector = new MultiPointerGestureDetector(context);
        } else {
            gestureDetector = new ScaleDragGestureDetector(context);
        }

        gestureDetector.setListener(listener);
        return gestureDetector;
    }
}
