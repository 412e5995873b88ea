/*
 * Drop callback that forwards a finished drag's from and to positions to the list's moveListener,
 * adding the last touch point when the drag controller is a TreeDragSortController and null
 * otherwise; nothing happens without a moveListener.
 */
package com.zendarel.ta.biz.widget;

import android.graphics.Point;

import com.mobeta.android.dslv.DragSortListView;
import com.zendarel.ta.biz.widget.treeview.TreeDragSortController;

class FloatListReorderListener implements DragSortListView.DropListener {
    final FloatCursorListView listView;

    FloatListReorderListener(FloatCursorListView listView) {
        this.listView = listView;
    }

    @Override
    public void drop(int from, int to) {
        if (listView.moveListener != null) {
            Point touchPoint = listView.dragTouchController != null && listView.dragTouchController
                    instanceof TreeDragSortController ? ((TreeDragSortController) listView.dragTouchController)
                    .getTouchPoint() : null;
            listView.moveListener.onItemDragged(listView, from, to, touchPoint);
        }
    }
}
