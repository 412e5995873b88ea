package com.zendarel.ta.biz.widget.horizontalListView;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.Scroller;

import java.util.LinkedList;

/**
 * Horizontally scrolling AdapterView. Only the visible items are attached; items scrolled out are
 * kept per view type and handed back to the adapter as convert views.
 */
public class HorizontalListView extends AdapterView<ListAdapter> {

    /** Gestures seen by the list, offered first to this listener; true means consumed. */
    public interface GestureListener {
        boolean onDown(MotionEvent e);

        boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY);

        boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY);

        void onLongPress(MotionEvent e);

        boolean onSingleTapConfirmed(MotionEvent e);
    }

    protected ListAdapter adapter;
    private GestureListener gestureListener;
    private float scrollFactor = 1f;
    private int leftIndex = -1;
    private int rightIndex = 0;
    private int currentX;
    private int nextX;
    private int maxX = Integer.MAX_VALUE;
    private int displayOffset;
    private boolean dataChanged;
    private final Scroller scroller;
    private final GestureDetector detector;
    private final SparseArray<LinkedList<View>> recycled = new SparseArray<LinkedList<View>>();

    private final DataSetObserver observer = new DataSetObserver() {
        @Override
        public void onChanged() {
            dataChanged = true;
            invalidate();
            requestLayout();
        }

        @Override
        public void onInvalidated() {
            reset();
            invalidate();
            requestLayout();
        }
    };

    public HorizontalListView(Context context) {
        this(context, null);
    }

    public HorizontalListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        scroller = new Scroller(context);
        detector = new GestureDetector(context, new Gestures());
    }

    @Override
    public ListAdapter getAdapter() {
        return adapter;
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        if (this.adapter != null) {
            this.adapter.unregisterDataSetObserver(observer);
        }
        this.adapter = adapter;
        if (adapter != null) {
            adapter.registerDataSetObserver(observer);
        }
        reset();
        requestLayout();
    }

    public void setGestureListener(GestureListener listener) {
        gestureListener = listener;
    }

    /** Scales fling speed; 0.5 makes flings travel half as far. */
    public void setScrollFactor(float factor) {
        scrollFactor = factor;
    }

    @Override
    public View getSelectedView() {
        return null;
    }

    @Override
    public void setSelection(int position) {
    }

    private void reset() {
        leftIndex = -1;
        rightIndex = 0;
        displayOffset = 0;
        currentX = 0;
        nextX = 0;
        maxX = Integer.MAX_VALUE;
        scroller.forceFinished(true);
        // Positions and types may have changed, so nothing attached is reused.
        recycled.clear();
        removeAllViewsInLayout();
    }

    protected void recycle(int position, View child) {
        if (adapter == null || position >= adapter.getCount()) {
            return;
        }
        int type = adapter.getItemViewType(position);
        LinkedList<View> queue = recycled.get(type);
        if (queue == null) {
            queue = new LinkedList<View>();
            recycled.put(type, queue);
        }
        queue.add(child);
    }

    protected View obtain(int position) {
        LinkedList<View> queue = recycled.get(adapter.getItemViewType(position));
        return adapter.getView(position, queue != null ? queue.poll() : null, this);
    }

    protected void measureItem(View child) {
        LayoutParams params = child.getLayoutParams();
        int widthSpec = params != null && params.width > 0
                ? MeasureSpec.makeMeasureSpec(params.width, MeasureSpec.EXACTLY)
                : MeasureSpec.makeMeasureSpec(getWidth(), getWidth() > 0 ? MeasureSpec.AT_MOST : MeasureSpec.UNSPECIFIED);
        int heightSpec = getHeight() > 0
                ? MeasureSpec.makeMeasureSpec(getHeight(), MeasureSpec.AT_MOST)
                : MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        child.measure(widthSpec, heightSpec);
    }

    private void addItem(View child, int index) {
        LayoutParams params = child.getLayoutParams();
        if (params == null) {
            params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
        }
        addViewInLayout(child, index, params, true);
        measureItem(child);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if (adapter == null) {
            return;
        }
        if (dataChanged) {
            int oldX = currentX;
            reset();
            nextX = oldX;
            dataChanged = false;
        }
        if (scroller.computeScrollOffset()) {
            nextX = scroller.getCurrX();
        }
        nextX = Math.max(0, Math.min(nextX, maxX));
        int dx = currentX - nextX;
        // drop items that left the view
        while (getChildCount() > 0 && getChildAt(0).getRight() + dx <= 0) {
            View child = getChildAt(0);
            displayOffset += child.getMeasuredWidth();
            leftIndex++;
            recycle(leftIndex, child);
            removeViewInLayout(child);
        }
        while (getChildCount() > 0 && getChildAt(getChildCount() - 1).getLeft() + dx >= getWidth()) {
            View child = getChildAt(getChildCount() - 1);
            rightIndex--;
            recycle(rightIndex, child);
            removeViewInLayout(child);
        }
        // fill both sides
        int rightEdge = getChildCount() > 0 ? getChildAt(getChildCount() - 1).getRight() : 0;
        while (rightEdge + dx < getWidth() && rightIndex < adapter.getCount()) {
            View child = obtain(rightIndex);
            addItem(child, -1);
            rightEdge += child.getMeasuredWidth();
            if (rightIndex == adapter.getCount() - 1) {
                maxX = Math.max(0, currentX + rightEdge - getWidth());
            }
            rightIndex++;
        }
        int leftEdge = getChildCount() > 0 ? getChildAt(0).getLeft() : 0;
        while (leftEdge + dx > 0 && leftIndex >= 0) {
            View child = obtain(leftIndex);
            addItem(child, 0);
            leftEdge -= child.getMeasuredWidth();
            leftIndex--;
            displayOffset -= child.getMeasuredWidth();
        }
        int x = displayOffset + dx;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            int width = child.getMeasuredWidth();
            child.layout(x, 0, x + width, child.getMeasuredHeight());
            x += width;
        }
        displayOffset += dx;
        currentX = nextX;
        if (!scroller.isFinished()) {
            post(new Runnable() {
                @Override
                public void run() {
                    requestLayout();
                }
            });
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        boolean handled = super.dispatchTouchEvent(ev);
        return detector.onTouchEvent(ev) || handled;
    }

    private class Gestures extends GestureDetector.SimpleOnGestureListener {
        @Override
        public boolean onDown(MotionEvent e) {
            if (gestureListener != null && gestureListener.onDown(e)) {
                return true;
            }
            scroller.forceFinished(true);
            return true;
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            if (gestureListener != null && gestureListener.onScroll(e1, e2, distanceX, distanceY)) {
                return true;
            }
            if (Math.abs(distanceX) > Math.abs(distanceY)) {
                getParent().requestDisallowInterceptTouchEvent(true);
            }
            nextX += (int) distanceX;
            requestLayout();
            return true;
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            if (gestureListener != null && gestureListener.onFling(e1, e2, velocityX, velocityY)) {
                return true;
            }
            scroller.fling(nextX, 0, (int) (-velocityX * scrollFactor), 0, 0, maxX, 0, 0);
            requestLayout();
            return true;
        }

        @Override
        public void onLongPress(MotionEvent e) {
            if (gestureListener != null) {
                gestureListener.onLongPress(e);
            }
        }

        @Override
        public boolean onSingleTapConfirmed(MotionEvent e) {
            if (gestureListener != null && gestureListener.onSingleTapConfirmed(e)) {
                return true;
            }
            for (int i = 0; i < getChildCount(); i++) {
                View child = getChildAt(i);
                if (e.getX() >= child.getLeft() && e.getX() < child.getRight()) {
                    int position = leftIndex + 1 + i;
                    performItemClick(child, position, adapter.getItemId(position));
                    return true;
                }
            }
            return false;
        }
    }
}
