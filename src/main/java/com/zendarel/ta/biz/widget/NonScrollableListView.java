/*
 * ListView measured with an AT_MOST height near the spec's maximum, so it reports the full height
 * of its rows and leaves scrolling to an enclosing parent.
 */
package com.zendarel.ta.biz.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * 永远不会滚动的ListView
 * 
 */
public class NonScrollableListView extends ListView {
    public NonScrollableListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
    
    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // MAX_VALUE >> 2 keeps the size clear of the two mode bits in the spec.
        int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2,MeasureSpec.AT_MOST);
        super.onMeasure(widthMeasureSpec, expandSpec);  
    }
}
