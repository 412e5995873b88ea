// Stand-in for DSLV's SimpleFloatViewManager (com.mobeta.android.dslv, the app's modified copy of
// DSLV 0.6.1, whose fields subclasses read): the float view is an ImageView showing a picture of
// the dragged row.
package com.mobeta.android.dslv;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Point;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;

public class SimpleFloatViewManager implements DragSortListView.FloatViewManager {

    protected ListView mListView;
    protected Bitmap mFloatBitmap;
    protected ImageView mImageView;

    public SimpleFloatViewManager(ListView listView) {
        mListView = listView;
        mImageView = new ImageView(listView.getContext());
        mImageView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    /** Uses the given ImageView as float view instead of the manager's own. */
    public void setFloatView(ImageView floatView) {
        mImageView = floatView;
    }

    @Override
    public View onCreateFloatView(int position) {
        View v = mListView.getChildAt(position + mListView.getHeaderViewsCount()
                - mListView.getFirstVisiblePosition());
        if (v == null || v.getWidth() <= 0 || v.getHeight() <= 0) {
            return null;
        }
        v.setPressed(false);
        mFloatBitmap = Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888);
        v.draw(new Canvas(mFloatBitmap));
        mImageView.setPadding(0, 0, 0, 0);
        mImageView.setImageBitmap(mFloatBitmap);
        mImageView.setLayoutParams(new ViewGroup.LayoutParams(v.getWidth(), v.getHeight()));
        return mImageView;
    }

    @Override
    public void onDragFloatView(View floatView, Point location, Point touch) {
    }

    @Override
    public void onDestroyFloatView(View floatView) {
        ((ImageView) floatView).setImageDrawable(null);
        if (mFloatBitmap != null) {
            mFloatBitmap.recycle();
            mFloatBitmap = null;
        }
    }
}
