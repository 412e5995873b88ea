package com.zendarel.ta.biz.widget.PhotoView.scroller;

import android.annotation.TargetApi;
import android.content.Context;

/**
 * Reads the scroll offset directly, without the pending-finish step.
 */
@TargetApi(14)
public class IcsScroller extends OverScrollerWrapper {

	public IcsScroller(Context context) {
		super(context);
	}

    /**
     * Skips the pendingFinish check entirely, so the flag has no effect on this path.
     */
    @Override
    public boolean computeScrollOffset() {

            return scroller.computeScrollOffset();

    }

}
