/*
 * Drag controller for a DragSortListView that lets an item be dragged only when a DragPredicate
 * approves its position and the touch hits a drag handle. The floating view is a caller-supplied
 * ImageView showing a bitmap snapshot of the item's view with id handleId, slightly enlarged.
 * While dragging, the float is pinned to x = 0 so it moves only vertically, and the dragging flag
 * is set between onDragFloatView and onDestroyFloatView.
 */
package com.zendarel.ta.biz.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.mobeta.android.dslv.DragSortListView;
import com.mobeta.android.dslv.DragSortController;

public class TagDragSortController extends DragSortController {
    protected DragPredicate dragPredicate;

    private boolean dragging = false;
    private Point touchPoint = null;

    private Context context;
    private int handleId;

    public TagDragSortController(DragSortListView dslv, Context context, int handleId) {
        super(dslv);
        mDslv = dslv;
        this.context = context;
        this.handleId = handleId;
    }

    public void setDragPredicate(DragPredicate dragPredicate) {
        this.dragPredicate = dragPredicate;
    }

    /**
     * This must be set before any drag starts, because onCreateFloatView() writes into it.
     */
    public void setFloatView(ImageView floatView) {
        mImageView = floatView;
    }

    @Override
    public View onCreateFloatView(int position) {
        // Converts the adapter position to a child index: with 1 header and first visible position
        // 4, position 6 maps to child 6 + 1 - 4 = 3.
        View itemView = mDslv.getChildAt(position + mDslv.getHeaderViewsCount() - mDslv.getFirstVisiblePosition());
        View dragBtn = itemView.findViewById(handleId);
        if (dragBtn == null) {
            return null;
        } else {
            dragBtn.setPressed(false);
            dragBtn.setDrawingCacheEnabled(true);
            // The drawing cache is copied into a new bitmap before caching is turned off, since
            // disabling the cache releases the cached bitmap.
            mFloatBitmap = Bitmap.createBitmap(dragBtn.getDrawingCache());
            dragBtn.setDrawingCacheEnabled(false);

            mImageView.setPadding(0, 0, 0, 0);
            mImageView.setImageBitmap(mFloatBitmap);

            ViewGroup.LayoutParams params = mImageView.getLayoutParams();
            // Adds 20 px to each dimension of the handle size; the params object is changed in
            // place.
            params.width = dragBtn.getWidth() + 20;
            params.height = dragBtn.getHeight() + 20;
            mImageView.setTranslationX(itemView.getTranslationX());

            return mImageView;
        }
    }

    @Override
    public int startDragPosition(MotionEvent ev) {
        int xPos = (int) ev.getX();
        int yPos = (int) ev.getY();

        int motionPosition = mListView.pointToPosition(xPos, yPos);
        if (-1 == motionPosition) {
            return -1;
        }
        // With no predicate set, every drag is refused.
        if (dragPredicate == null || dragPredicate.isDraggable(motionPosition) == false) {
            return -1;
        }

        return dragHandleHitPosition(ev);
    }

    @Override
    public void onDragFloatView(View v, Point startXY, Point touchXY) {
        dragging = true;

        v.setVisibility(View.VISIBLE);
        // Forces the float's x to 0 before the superclass positions it.
        startXY.set(0, startXY.y);
        touchPoint = touchXY;

        super.onDragFloatView(v, startXY, touchXY);
    }

    @Override
    public void onLongPress(MotionEvent e) {
        super.onLongPress(e);
    }

    @Override
    public void onDestroyFloatView(View v) {
        dragging = false;

        super.onDestroyFloatView(v);
    }

    public interface DragPredicate {
        public boolean isDraggable(int position);
    }
}
