/*
 * Adapts a plain Scroller to the FlingScroller interface by forwarding every call to it.
 */
package com.zendarel.ta.biz.widget.PhotoView.scroller;

import android.content.Context;
import android.widget.Scroller;

/**
 * Wraps a Scroller.
 */
public class ScrollerWrapper extends FlingScroller {

    private final Scroller scroller;

    public ScrollerWrapper(Context context) {
        scroller = new Scroller(context);
    }

    @Override
    public boolean computeScrollOffset() {
        return scroller.computeScrollOffset();
    }

    @Override
    public void fling(int startX, int startY, int velocityX, int velocityY, int minX, int maxX, int minY, int maxY, int overX, int overY) {
        // Scroller.fling takes no overscroll extents, so overX and overY are ignored and the fling
        // stops at the min/max bounds.
        scroller.fling(startX, startY, velocityX, velocityY, minX, maxX, minY, maxY);
    }

    @Override
    public void forceFinished(boolean finished) {
        scroller.forceFinished(finished);
    }

    @Override
    public boolean isFinished() {
        return scroller.isFinished();
    }

    @Override
    public int getCurrX() {
        return scroller.getCurrX();
    }

    @Override
    public int getCurrY() {
        return scroller.getCurrY();
    }
}
