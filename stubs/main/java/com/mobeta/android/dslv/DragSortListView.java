// Stand-in for DragSortListView (com.mobeta.android.dslv, the app's modified copy of DSLV 0.6.1):
// a ListView whose rows are dragged to a new place. A FloatViewManager supplies the view that
// follows the finger, a DragSortController (set as touch listener) starts the drag, and on release
// the DropListener gets drop(from, to) in adapter positions (header views not counted); the
// listener reorders the data.
package com.mobeta.android.dslv;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Point;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.HapticFeedbackConstants;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

public class DragSortListView extends ListView {

    /** Receives the result of a drag: the item at from now belongs at to. */
    public interface DropListener {
        void drop(int from, int to);
    }

    /** Creates, moves and discards the view that follows the finger during a drag. */
    public interface FloatViewManager {
        View onCreateFloatView(int position);

        /** location (the float view's top left in list coordinates) may be changed in place. */
        void onDragFloatView(View floatView, Point location, Point touch);

        void onDestroyFloatView(View floatView);
    }

    private DropListener dropListener;
    private FloatViewManager floatViewManager;
    private boolean dragEnabled = true;
    private boolean dragScrollEnabled = true;
    private boolean hideDraggedItem = true;
    private boolean dragFeedbackEnabled = true;

    private View floatView;
    private int srcPos = INVALID_POSITION;
    private int floatPos = INVALID_POSITION;
    private int deltaX, deltaY;
    private final Point floatLoc = new Point();
    private final Point touchLoc = new Point();
    private final int[] windowLoc = new int[2];
    private final Runnable dragScroller = new Runnable() {
        @Override
        public void run() {
            if (floatView == null || !dragScrollEnabled) {
                return;
            }
            int edge = getHeight() / 6;
            int step = 0;
            if (touchLoc.y < edge) {
                step = -Math.max(1, (edge - touchLoc.y) / 4);
            } else if (touchLoc.y > getHeight() - edge) {
                step = Math.max(1, (touchLoc.y - getHeight() + edge) / 4);
            }
            if (step != 0) {
                smoothScrollBy(step, 0);
                updateFloatPosition();
            }
            postDelayed(this, 16);
        }
    };

    public DragSortListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setDropListener(DropListener listener) {
        dropListener = listener;
    }

    public void setFloatViewManager(FloatViewManager manager) {
        floatViewManager = manager;
    }

    public void setDragEnabled(boolean enabled) {
        dragEnabled = enabled;
    }

    public boolean isDragEnabled() {
        return dragEnabled;
    }

    /** Whether the list scrolls by itself while a dragged row is held near its top or bottom. */
    public void setDragScrollEnabled(boolean enabled) {
        dragScrollEnabled = enabled;
    }

    /** Whether the dragged row's own place stays empty while its float view is moved. */
    public void setHideDraggedItem(boolean hide) {
        hideDraggedItem = hide;
    }

    /** Whether starting a drag gives haptic feedback. */
    public void setDragFeedbackEnabled(boolean enabled) {
        dragFeedbackEnabled = enabled;
    }

    public boolean isDragging() {
        return floatView != null;
    }

    /**
     * Starts dragging the row at position (header views not counted); deltaX/deltaY are the touch
     * point's offset inside that row. Returns false if no drag could start.
     */
    public boolean startDrag(int position, int deltaX, int deltaY) {
        if (!dragEnabled || floatView != null || floatViewManager == null) {
            return false;
        }
        View v = floatViewManager.onCreateFloatView(position);
        if (v == null) {
            return false;
        }
        floatView = v;
        srcPos = position + getHeaderViewsCount();
        floatPos = srcPos;
        this.deltaX = deltaX;
        this.deltaY = deltaY;
        View row = getChildAt(srcPos - getFirstVisiblePosition());
        if (row != null) {
            touchLoc.set(row.getLeft() + deltaX, row.getTop() + deltaY);
        }
        if (v.getParent() == null) {
            measureFloatView(v);
        }
        long now = SystemClock.uptimeMillis();
        MotionEvent cancel = MotionEvent.obtain(now, now, MotionEvent.ACTION_CANCEL, 0, 0, 0);
        super.onTouchEvent(cancel);
        cancel.recycle();
        if (getParent() != null) {
            getParent().requestDisallowInterceptTouchEvent(true);
        }
        if (dragFeedbackEnabled) {
            performHapticFeedback(HapticFeedbackConstants.LONG_PRESS);
        }
        moveFloatView();
        post(dragScroller);
        return true;
    }

    /** Ends the current drag; with drop set the DropListener is told where the row went. */
    public void stopDrag(boolean drop) {
        if (floatView == null) {
            return;
        }
        removeCallbacks(dragScroller);
        View v = floatView;
        int from = srcPos - getHeaderViewsCount();
        int to = floatPos - getHeaderViewsCount();
        floatView = null;
        srcPos = INVALID_POSITION;
        floatPos = INVALID_POSITION;
        floatViewManager.onDestroyFloatView(v);
        invalidate();
        if (drop && dropListener != null) {
            dropListener.drop(from, to);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return floatView != null || super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (floatView == null) {
            return super.onTouchEvent(ev);
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                touchLoc.set((int) ev.getX(), (int) ev.getY());
                moveFloatView();
                break;
            case MotionEvent.ACTION_UP:
                touchLoc.set((int) ev.getX(), (int) ev.getY());
                moveFloatView();
                stopDrag(true);
                break;
            case MotionEvent.ACTION_CANCEL:
                stopDrag(false);
                break;
            default:
                break;
        }
        return true;
    }

    private void moveFloatView() {
        floatLoc.set(touchLoc.x - deltaX, touchLoc.y - deltaY);
        floatViewManager.onDragFloatView(floatView, floatLoc, touchLoc);
        if (floatView.getParent() != null) {
            // A float view that lives in the layout is moved over the list by translation.
            getLocationInWindow(windowLoc);
            int targetX = windowLoc[0] + floatLoc.x;
            int targetY = windowLoc[1] + floatLoc.y;
            floatView.getLocationInWindow(windowLoc);
            floatView.setTranslationX(floatView.getTranslationX() + targetX - windowLoc[0]);
            floatView.setTranslationY(floatView.getTranslationY() + targetY - windowLoc[1]);
        }
        updateFloatPosition();
        invalidate();
    }

    /** The drop target is the row under the middle of the float view, kept inside the items. */
    private void updateFloatPosition() {
        int middle = floatLoc.y + Math.max(floatView.getHeight(), 1) / 2;
        int pos = pointToPosition(getWidth() / 2, middle);
        int first = getHeaderViewsCount();
        int last = getCount() - getFooterViewsCount() - 1;
        if (pos == INVALID_POSITION) {
            if (middle < 0 || (getChildCount() > 0 && middle < getChildAt(0).getTop())) {
                pos = getFirstVisiblePosition();
            } else if (getChildCount() > 0 && middle > getChildAt(getChildCount() - 1).getBottom()) {
                pos = getLastVisiblePosition();
            } else {
                return;
            }
        }
        floatPos = Math.max(first, Math.min(last, pos));
    }

    private void measureFloatView(View v) {
        ViewGroup.LayoutParams lp = v.getLayoutParams();
        int width = lp != null && lp.width > 0 ? lp.width : getWidth();
        int heightSpec = lp != null && lp.height > 0
                ? MeasureSpec.makeMeasureSpec(lp.height, MeasureSpec.EXACTLY)
                : MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        v.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), heightSpec);
        v.layout(0, 0, v.getMeasuredWidth(), v.getMeasuredHeight());
    }

    @Override
    protected boolean drawChild(Canvas canvas, View child, long drawingTime) {
        if (floatView != null && hideDraggedItem && getPositionForView(child) == srcPos) {
            return false;
        }
        return super.drawChild(canvas, child, drawingTime);
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (floatView != null && floatView.getParent() == null) {
            int save = canvas.save();
            canvas.translate(floatLoc.x, floatLoc.y);
            floatView.draw(canvas);
            canvas.restoreToCount(save);
        }
    }
}
