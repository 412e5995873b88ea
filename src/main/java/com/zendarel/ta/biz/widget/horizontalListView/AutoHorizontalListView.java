package com.zendarel.ta.biz.widget.horizontalListView;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ListAdapter;

/**
 * HorizontalListView whose height, unless fixed by its layout, follows its first item.
 */
public class AutoHorizontalListView extends HorizontalListView {

    public AutoHorizontalListView(Context context) {
        super(context);
    }

    public AutoHorizontalListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setHorizontalAdapter(ListAdapter adapter) {
        setAdapter(adapter);
    }

    public ListAdapter getHorizontalAdapter() {
        return getAdapter();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if (MeasureSpec.getMode(heightMeasureSpec) != MeasureSpec.EXACTLY && adapter != null
                && adapter.getCount() > 0) {
            View first = obtain(0);
            // As measureItem, but not capped at the current height, so the list can grow.
            LayoutParams params = first.getLayoutParams();
            first.measure(params != null && params.width > 0
                    ? MeasureSpec.makeMeasureSpec(params.width, MeasureSpec.EXACTLY)
                    : MeasureSpec.makeMeasureSpec(getWidth(), getWidth() > 0 ? MeasureSpec.AT_MOST : MeasureSpec.UNSPECIFIED),
                    MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
            int height = first.getMeasuredHeight() + getPaddingTop() + getPaddingBottom();
            recycle(0, first);
            if (MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.AT_MOST) {
                height = Math.min(height, MeasureSpec.getSize(heightMeasureSpec));
            }
            setMeasuredDimension(getMeasuredWidth(), height);
        }
    }
}
