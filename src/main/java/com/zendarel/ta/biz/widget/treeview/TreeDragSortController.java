package com.zendarel.ta.biz.widget.treeview;

import android.graphics.Point;
import android.view.View;

import com.mobeta.android.dslv.DragSortController;
import com.mobeta.android.dslv.DragSortListView;

/**
 * Drag controller that remembers where the finger was while dragging, so a drop can be placed
 * (for example onto the tree) by its screen point.
 */
public class TreeDragSortController extends DragSortController {

    private Point touchPoint;

    public TreeDragSortController(DragSortListView dslv) {
        super(dslv);
    }

    @Override
    public void onDragFloatView(View floatView, Point position, Point touch) {
        touchPoint = new Point(touch);
        super.onDragFloatView(floatView, position, touch);
    }

    /** Last touch point of the current or finished drag, or null before any drag. */
    public Point getTouchPoint() {
        return touchPoint;
    }
}
