// Stand-in for DSLV's DragSortController (com.mobeta.android.dslv, the app's modified copy of
// DSLV 0.6.1, whose fields subclasses read): set as the list's touch listener and float view
// manager, it starts a drag of the row touched on its drag handle, on touch down, on a drag
// gesture or on long press (setDragInitMode).
package com.mobeta.android.dslv;

import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;

public class DragSortController extends SimpleFloatViewManager implements View.OnTouchListener,
        GestureDetector.OnGestureListener {

    public static final int ON_DOWN = 0;
    public static final int ON_DRAG = 1;
    public static final int ON_LONG_PRESS = 2;
    public static final int MISS = -1;

    protected DragSortListView mDslv;
    private final GestureDetector detector;
    private int dragInitMode = ON_DOWN;
    private boolean sortEnabled = true;
    private int dragHandleId;
    private int hitPos = MISS;
    private int itemX, itemY;
    private final int[] tempLoc = new int[2];

    public DragSortController(DragSortListView dslv) {
        super(dslv);
        mDslv = dslv;
        detector = new GestureDetector(dslv.getContext(), this);
        detector.setIsLongpressEnabled(true);
    }

    public void setDragInitMode(int mode) {
        dragInitMode = mode;
    }

    public void setSortEnabled(boolean enabled) {
        sortEnabled = enabled;
    }

    public boolean isSortEnabled() {
        return sortEnabled;
    }

    /** Id of the view inside a row that must be touched to drag it; 0 means the whole row. */
    public void setDragHandleId(int id) {
        dragHandleId = id;
    }

    /** Position (headers counted) of the row whose drag handle is touched, or MISS. */
    public int startDragPosition(MotionEvent ev) {
        return dragHandleHitPosition(ev);
    }

    public int dragHandleHitPosition(MotionEvent ev) {
        int x = (int) ev.getX();
        int y = (int) ev.getY();
        int touchPos = mDslv.pointToPosition(x, y);
        if (touchPos == AdapterView.INVALID_POSITION || touchPos < mDslv.getHeaderViewsCount()
                || touchPos >= mDslv.getCount() - mDslv.getFooterViewsCount()) {
            return MISS;
        }
        View item = mDslv.getChildAt(touchPos - mDslv.getFirstVisiblePosition());
        View handle = item == null ? null : dragHandleId == 0 ? item : item.findViewById(dragHandleId);
        if (handle == null) {
            return MISS;
        }
        // the handle's place in list coordinates, which the event's x/y are given in
        handle.getLocationInWindow(tempLoc);
        int left = tempLoc[0];
        int top = tempLoc[1];
        mDslv.getLocationInWindow(tempLoc);
        left -= tempLoc[0];
        top -= tempLoc[1];
        if (x < left || y < top || x >= left + handle.getWidth() || y >= top + handle.getHeight()) {
            return MISS;
        }
        itemX = item.getLeft();
        itemY = item.getTop();
        return touchPos;
    }

    @Override
    public boolean onTouch(View v, MotionEvent ev) {
        if (!mDslv.isDragEnabled() || !sortEnabled) {
            return false;
        }
        detector.onTouchEvent(ev);
        int action = ev.getActionMasked();
        if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            hitPos = MISS;
        }
        return false;
    }

    private boolean startDrag(MotionEvent ev) {
        if (hitPos == MISS || mDslv.isDragging()) {
            return false;
        }
        int position = hitPos - mDslv.getHeaderViewsCount();
        int dx = (int) ev.getX() - itemX;
        int dy = (int) ev.getY() - itemY;
        hitPos = MISS;
        return mDslv.startDrag(position, dx, dy);
    }

    @Override
    public boolean onDown(MotionEvent ev) {
        hitPos = startDragPosition(ev);
        if (dragInitMode == ON_DOWN) {
            startDrag(ev);
        }
        return true;
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        return dragInitMode == ON_DRAG && e1 != null && startDrag(e1);
    }

    @Override
    public void onLongPress(MotionEvent e) {
        if (dragInitMode == ON_LONG_PRESS) {
            startDrag(e);
        }
    }

    @Override
    public void onShowPress(MotionEvent e) {
    }

    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        return false;
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        return false;
    }
}
