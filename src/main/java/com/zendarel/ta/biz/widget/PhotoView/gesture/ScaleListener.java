/*
 * Bridges the platform scale detector to the owning detector's OnGestureListener, forwarding each
 * finite scale factor with its focus point.
 */
package com.zendarel.ta.biz.widget.PhotoView.gesture;

import android.view.ScaleGestureDetector;

class ScaleListener implements ScaleGestureDetector.OnScaleGestureListener {

	final ScaleDragGestureDetector detector;

	ScaleListener(ScaleDragGestureDetector detector) {
		this.detector = detector;
	}

	@Override
	public boolean onScale(ScaleGestureDetector detector) {
		float scaleFactor = detector.getScaleFactor();
		boolean ret = false;
		// NaN or infinite factors are dropped and false is returned, so the platform detector does
		// not count the event as handled and keeps measuring from its previous span.
		if (!Float.isNaN(scaleFactor) && !Float.isInfinite(scaleFactor)) {
			this.detector.listener.onScale(scaleFactor, detector.getFocusX(),
					detector.getFocusY());
			ret = true;
		}
		return ret;
	}

	@Override
	public boolean onScaleBegin(ScaleGestureDetector detector) {
		// Returning true lets each pinch go on to deliver onScale calls.
		return true;
	}

	@Override
	public void onScaleEnd(ScaleGestureDetector detector) {
	}
}
