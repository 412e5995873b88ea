/*
 * Extends the single-pointer detector to follow one active pointer during multi-touch. Before each
 * event goes to the base logic, the active pointer id is updated from the action and turned into
 * this event's pointer index. The overridden coordinate getters then read that index.
 */
package com.zendarel.ta.biz.widget.PhotoView.gesture;

import android.annotation.TargetApi;
import android.content.Context;
import android.view.MotionEvent;

import com.zendarel.ta.biz.widget.PhotoView.PointerIndexUtil;

@TargetApi(5)
public class MultiPointerGestureDetector extends BaseGestureDetector {

	/**
	 * -1 equals MotionEvent.INVALID_POINTER_ID, meaning no pointer is tracked.
	 */
	private int activePointerId = -1;
	private int activePointerIndex = 0;

	public MultiPointerGestureDetector(Context context) {
		super(context);
	}

	@Override
	float getActiveX(MotionEvent ev) {
	        try {
	            // If getX throws for the stored index (for example -1 from findPointerIndex when
	            // the id is absent), the first pointer's coordinate is used instead.
	            return ev.getX(activePointerIndex);
	        } catch (Exception e) {
	            return ev.getX();
	        }
	    }

	@Override
	float getActiveY(MotionEvent ev) {
	        try {
	            return ev.getY(activePointerIndex);
	        } catch (Exception e) {
	            return ev.getY();
	        }
	    }

	@Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
                activePointerId = ev.getPointerId(0);
                break;
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                activePointerId = MotionEvent.INVALID_POINTER_ID;
                break;
            case MotionEvent.ACTION_POINTER_UP:
                // The index of the lifted pointer is derived from the packed action value and then
                // mapped to its stable id.
                final int pointerIndex = PointerIndexUtil.getPointerIndex(ev.getAction());
                final int pointerId = ev.getPointerId(pointerIndex);
                if (pointerId == activePointerId) {
                    // When the tracked finger lifts, tracking moves to the other of the first two
                    // pointers. lastX/lastY jump to that pointer's position, so the next move's
                    // delta excludes the gap between fingers.
                    final int newPointerIndex = pointerIndex == 0 ? 1 : 0;
                    activePointerId = ev.getPointerId(newPointerIndex);
                    lastX = ev.getX(newPointerIndex);
                    lastY = ev.getY(newPointerIndex);
                }
                break;
            default:
                break;
        }

        // Recomputed on every event because a pointer's index can change between events while its
        // id stays fixed; with no active id, pointer id 0 is looked up.
        activePointerIndex = ev
                .findPointerIndex((activePointerId != MotionEvent.INVALID_POINTER_ID) ? activePointerId
                        : 0);
        return super.onTouchEvent(ev);
    }
}
