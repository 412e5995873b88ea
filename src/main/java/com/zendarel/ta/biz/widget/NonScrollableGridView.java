/*
 * GridView that measures itself tall enough to show every row and never intercepts touches from
 * its children, leaving scrolling to an enclosing container.
 */
package com.zendarel.ta.biz.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.GridView;

/**
 * 永远不会滚动的GridView
 * 
 */
public class NonScrollableGridView extends GridView {
	public NonScrollableGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// The top two bits of a measure spec hold the mode, so MAX_VALUE >> 2 is the largest size
		// that fits; AT_MOST with it lets the grid measure its full content height.
		int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2,
				MeasureSpec.AT_MOST);
		super.onMeasure(widthMeasureSpec, expandSpec);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		return false;
	}
}
