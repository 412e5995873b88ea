/*
 * Turns a single-pointer touch stream into drag and fling callbacks on an OnGestureListener. A
 * press records the start point and obtains a VelocityTracker. Moves report nothing until the
 * distance from the last reported point reaches the system touch slop; after that, each move
 * reports its delta. A release after a drag measures velocity and reports a fling if it is fast
 * enough. Coordinates come from getActiveX/getActiveY, which subclasses override to follow one
 * chosen pointer.
 */
package com.zendarel.ta.biz.widget.PhotoView.gesture;

import android.content.Context;
import android.util.FloatMath;
import android.util.Log;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.ViewConfiguration;

public class BaseGestureDetector implements GestureDetector2{
	/**
	 * Position last reported to the listener, or the press point before a drag starts; each move's
	 * delta is measured from here, and subclasses reset it when the tracked pointer changes.
	 */
	float lastX;
	float lastY;

	/**
	 * Both thresholds are read from ViewConfiguration in the constructor, so they are already
	 * scaled to the screen density.
	 */
	final float touchSlop;
	final float minFlingVelocity;
	private boolean dragging;

	private VelocityTracker velocityTracker;
	/**
	 * Must be set before a drag crosses the slop, since onDrag and onFling are called on it
	 * without a null check.
	 */
	protected OnGestureListener listener;
	
	@Override
	public void setListener(OnGestureListener listener) {
		this.listener = listener;
	}

	public BaseGestureDetector(Context context) {
		final ViewConfiguration configuration = ViewConfiguration.get(context);
		minFlingVelocity = configuration.getScaledMinimumFlingVelocity();
		touchSlop = configuration.getScaledTouchSlop();
	}

	float getActiveX(MotionEvent ev) {
		return ev.getX();
	}

	float getActiveY(MotionEvent ev) {
		return ev.getY();
	}

    @Override
    public boolean isInProgress() {
        return false;
    }


    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN: {
                velocityTracker = VelocityTracker.obtain();
                if (null != velocityTracker) {
                    velocityTracker.addMovement(ev);
                } else {
                    Log.i("CupcakeGestureDetector", "Velocity tracker is null");
                }

                lastX = getActiveX(ev);
                lastY = getActiveY(ev);
                // dragging is cleared on each press, so every new gesture must cross the slop
                // again before any onDrag.
                dragging = false;
                break;
            }

            case MotionEvent.ACTION_MOVE: {
                final float x = getActiveX(ev);
                final float y = getActiveY(ev);
                final float dx = x - lastX, dy = y - lastY;

                // lastX/lastY stay at the press point until the slop is crossed, so this test uses
                // the total distance. Example: with slop 8, moves 5 px then 10 px right of the
                // press give 5 < 8 (nothing reported), then 10 ≥ 8, reporting onDrag(10, 0) for
                // the whole distance.
                if (!dragging) {
                    // Use Pythagoras to see if drag length is larger than
                    // touch slop
                    dragging = FloatMath.sqrt((dx * dx) + (dy * dy)) >= touchSlop;
                }

                if (dragging) {
                    listener.onDrag(dx, dy);
                    lastX = x;
                    lastY = y;

                    // Only the press and moves made while dragging feed the tracker, so the
                    // velocity reflects the dragged motion.
                    if (null != velocityTracker) {
                        velocityTracker.addMovement(ev);
                    }
                }
                break;
            }

            case MotionEvent.ACTION_CANCEL: {
                // Recycle Velocity Tracker
                if (null != velocityTracker) {
                    velocityTracker.recycle();
                    velocityTracker = null;
                }
                break;
            }

            case MotionEvent.ACTION_UP: {
                if (dragging) {
                    if (null != velocityTracker) {
                        lastX = getActiveX(ev);
                        lastY = getActiveY(ev);

                        // Compute velocity in pixels per second
                        velocityTracker.addMovement(ev);
                        // A unit of 1000 ms gives pixels per second, the same units as
                        // minFlingVelocity.
                        velocityTracker.computeCurrentVelocity(1000);

                        final float vX = velocityTracker.getXVelocity(), vY = velocityTracker
                                .getYVelocity();

                        // If the velocity reaches the minimum fling velocity, call
                        // listener
                        if (Math.max(Math.abs(vX), Math.abs(vY)) >= minFlingVelocity) {
                            // One axis at or above the threshold is enough. Velocities are passed
                            // negated, so a finger moving right (positive vX) yields a negative
                            // velocityX.
                            listener.onFling(lastX, lastY, -vX, -vY);
                        }
                    }
                }

                // Recycle Velocity Tracker
                if (null != velocityTracker) {
                    // The tracker is released on both UP and CANCEL, so the one obtained on each
                    // press is returned, and the next press obtains a fresh one.
                    velocityTracker.recycle();
                    velocityTracker = null;
                }
                break;
            }
        }

        // Always claims the event, so the stream keeps arriving through to the release.
        return true;
    }

}
