/*
 * Contract shared by the detectors the factory builds: feed touch events, register the callback,
 * and ask whether a scale gesture is under way.
 */
package com.zendarel.ta.biz.widget.PhotoView.gesture;

import android.view.MotionEvent;

public interface GestureDetector2 {

	public boolean onTouchEvent(MotionEvent event);

    public void setListener(OnGestureListener listener);
    
    public boolean isInProgress();
}
