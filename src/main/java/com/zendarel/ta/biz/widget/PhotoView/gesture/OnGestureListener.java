/*
 * Callbacks the gesture detectors deliver: drag deltas in pixels, fling start point and velocity,
 * and a pinch scale factor with its focus point.
 */
package com.zendarel.ta.biz.widget.PhotoView.gesture;

public interface OnGestureListener {
	
    public void onDrag(float dx, float dy);

    public void onFling(float startX, float startY, float velocityX,
            float velocityY);

    public void onScale(float scaleFactor, float focusX, float focusY);
}
