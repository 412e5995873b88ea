/*
 * Touch listener that consumes nothing: returning false leaves every touch to the view's normal
 * handling.
 */
package com.zendarel.ta.biz.entity.editor;

import android.view.MotionEvent;
import android.view.View;

class NoOpTouchListener implements View.OnTouchListener 
{
	final PublishSegmentFragment owner ;
	
	NoOpTouchListener(PublishSegmentFragment f)
	{
		owner = f ;
	}
	
	@Override
	public boolean onTouch(View v, MotionEvent event) 
	{
		return false;
	}
}
