/*
 * ViewPager whose touch interception and touch handling catch any exception thrown by the base
 * class, log it as a warning and return false.
 */
package com.zendarel.ta.biz.widget;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.zendarel.ta.lib.log.Logger;

public class MyViewPager extends ViewPager {

	public MyViewPager(Context context) {
		super(context);
	}

	public MyViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		boolean flag = false;
		try {
			// After an exception, flag stays false, so the event counts as not intercepted.
			flag = super.onInterceptTouchEvent(ev);
		} catch (Exception e) {
			Logger.warn(e);
		}
		return flag;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		boolean flag = false;
		try {
			flag = super.onTouchEvent(ev);
		} catch (Exception e) {
			Logger.warn(e);
		}
		return flag;
	}

}
