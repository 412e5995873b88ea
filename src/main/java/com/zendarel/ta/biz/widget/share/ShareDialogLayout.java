package com.zendarel.ta.biz.widget.share;

import android.content.Context;
import android.view.MotionEvent;
import android.widget.LinearLayout;

/**
 * The dialog's vertical panel. It consumes every touch, so taps inside it never reach the root
 * frame, whose click closes the dialog.
 */
class ShareDialogLayout extends LinearLayout {
	final ShareDialog dialog;
	
	ShareDialogLayout(ShareDialog dialog, Context ctx) {
		super(ctx);
		this.dialog = dialog;
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		return true;
	}
	
}
