/*
 * Adapts an OverScroller to the FlingScroller interface; each method forwards to the wrapped
 * scroller, and fling passes the overscroll extents through unchanged.
 */
package com.zendarel.ta.biz.widget.PhotoView.scroller;

import android.annotation.TargetApi;
import android.content.Context;
import android.widget.OverScroller;

@TargetApi(9)
public class OverScrollerWrapper extends FlingScroller {

    /**
     * Protected so subclasses such as IcsScroller can call the OverScroller directly.
     */
    protected final OverScroller scroller;
    /**
     * When set, one extra computeScrollOffset call is made before reading the offset.
     */
    private boolean pendingFinish = false;

    public OverScrollerWrapper(Context context) {
            scroller = new OverScroller(context);
    }

    @Override
    public boolean computeScrollOffset() {
        if (pendingFinish) {
            scroller.computeScrollOffset();
            pendingFinish = false;
        }
        // True while the animation is still running; getCurrX/getCurrY then give the position for
        // this step.
        return scroller.computeScrollOffset();

    }

    @Override
    public void fling(int startX, int startY, int velocityX, int velocityY,
                    int minX, int maxX, int minY, int maxY, int overX, int overY) {
            scroller.fling(startX, startY, velocityX, velocityY, minX,
                            maxX, minY, maxY, overX, overY);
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
