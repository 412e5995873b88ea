/*
 * Adds pinch detection on top of multi-pointer drag and fling. Every event goes first to a
 * platform ScaleGestureDetector, whose ScaleListener reports scale to the shared listener, and
 * then to the inherited drag logic. isInProgress reports whether a pinch is currently active.
 */
package com.zendarel.ta.biz.widget.PhotoView.gesture;

import android.annotation.TargetApi;
import android.content.Context;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

@TargetApi(8)
public class ScaleDragGestureDetector extends MultiPointerGestureDetector {
	protected final ScaleGestureDetector scaleDetector;

	public ScaleDragGestureDetector(Context context) {
		super(context);

		ScaleListener scaleListener = new ScaleListener(this);
		scaleDetector = new ScaleGestureDetector(context, scaleListener);
	}

    @Override
    public boolean isInProgress() {
        return scaleDetector.isInProgress();
    }

    @Override
	public boolean onTouchEvent(MotionEvent ev) {
		scaleDetector.onTouchEvent(ev);
		return super.onTouchEvent(ev);
	}
}
