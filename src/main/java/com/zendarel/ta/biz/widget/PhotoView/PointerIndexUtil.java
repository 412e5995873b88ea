package com.zendarel.ta.biz.widget.PhotoView;

import android.view.MotionEvent;

/**
 * Reads the pointer index packed into a pointer-down or pointer-up action.
 */
public final class PointerIndexUtil {

    private PointerIndexUtil() {
    }

    public static int getPointerIndex(int action) {
        return (action & MotionEvent.ACTION_POINTER_INDEX_MASK) >> MotionEvent.ACTION_POINTER_INDEX_SHIFT;
    }
}
