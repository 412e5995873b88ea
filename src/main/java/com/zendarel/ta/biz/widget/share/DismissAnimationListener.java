package com.zendarel.ta.biz.widget.share;

import android.view.View;
import android.view.animation.Animation;

/**
 * When the sheet has slid out, hides it and finishes the dialog; onFinish then lets it close,
 * since closing is set by now.
 */
class DismissAnimationListener implements Animation.AnimationListener {
	final ShareDialog dialog;

	DismissAnimationListener(ShareDialog dialog) {
		this.dialog = dialog;
	}

	@Override
	public void onAnimationStart(Animation animation) {
	}

	@Override
	public void onAnimationEnd(Animation animation) {
		dialog.rootLayout.setVisibility(View.GONE);
		dialog.finish();
	}

	@Override
	public void onAnimationRepeat(Animation animation) {
	}
}
