/*
 * Plain ScrollView subclass with the three standard constructors and no added behaviour.
 */
package com.zendarel.ta.biz.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

public class MyScrollView extends ScrollView{

	public MyScrollView(Context context) {
		super(context);
	}
	
	public MyScrollView(Context context,AttributeSet attrs) {
		super(context, attrs);
	}
	
	public MyScrollView(Context context, AttributeSet attrs,int defStyle) {
		super(context, attrs, defStyle);
	}
}
