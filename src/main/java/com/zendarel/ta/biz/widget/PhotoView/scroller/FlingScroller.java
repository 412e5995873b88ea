package com.zendarel.ta.biz.widget.PhotoView.scroller;

import android.content.Context;
import android.os.Build;

/**
 * Fling source of the photo view, backed by the best scroller the platform has.
 */
public abstract class FlingScroller {

    public static FlingScroller create(Context context) {
        if (Build.VERSION.SDK_INT < 9) {
            return new ScrollerWrapper(context);
        } else if (Build.VERSION.SDK_INT < 14) {
            return new OverScrollerWrapper(context);
        }
        return new IcsScroller(context);
    }

    public abstract boolean computeScrollOffset();

    public abstract void fling(int startX, int startY, int velocityX, int velocityY, int minX, int maxX,
            int minY, int maxY, int overX, int overY);

    public abstract void forceFinished(boolean finished);

    public abstract boolean isFinished();

    public abstract int getCurrX();

    public abstract int getCurrY();
}
