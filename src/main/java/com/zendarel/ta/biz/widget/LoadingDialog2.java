/*
 * Progress dialog with a transparent window background that closes on an unhandled touch-down and
 * can schedule its own dismissal.
 */
package com.zendarel.ta.biz.widget;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.MotionEvent;

import com.zendarel.ta.R;
import com.zendarel.ta.lib.thread.ThreadHelper;

public class LoadingDialog2 extends Dialog {

	public LoadingDialog2(Context context, int theme) {
		super(context, theme);
		this.getWindow().setBackgroundDrawable(
				new ColorDrawable(Color.TRANSPARENT));

		this.setContentView(R.layout.progress_dialog);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_DOWN && this.isShowing()) {
			this.dismiss();
		}

		return super.onTouchEvent(event);
	}

	/**
	 * Returns true only when a DismissDialogTask was handed to ThreadHelper with a 500 ms delay; a
	 * dialog that is not showing is left alone.
	 */
	public boolean dismissWithDelay() {
		boolean result = false;
		if (this.isShowing()) {
			ThreadHelper.postDelayed(500L, new DismissDialogTask(this));
			result = true;
		}
		return result;
	}

}
