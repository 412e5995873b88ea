package com.zendarel.ta.biz.widget.treeview;

import android.content.Context;

import com.mobeta.android.dslv.DragSortListView;

/**
 * Drag controller for fruit rows: a drag starts on the view with the given handle id.
 */
public class FruitDragController extends TreeDragSortController {

    public FruitDragController(DragSortListView dslv, Context context, int handleId) {
        super(dslv);
        setDragHandleId(handleId);
    }
}
