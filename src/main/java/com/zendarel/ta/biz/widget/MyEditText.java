/*
 * Text field whose touch handling swallows any exception thrown by the base `EditText`. The touch
 * is then reported as unhandled instead of crashing.
 */
package com.zendarel.ta.biz.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.EditText;

public class MyEditText extends EditText {

	public MyEditText(Context context) {
		super(context, null);
	}

	public MyEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public MyEditText(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		try {
			return super.onTouchEvent(event);
		} catch (Exception e) {
			// ignore
		}
		// Reached only when the base handler threw; returning false marks the event as not
		// consumed.
		return false;
	}

}
