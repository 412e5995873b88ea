/*
 * An image view that plays the animation_loading animation whenever it is visible. Each
 * constructor starts it, attaching to a window restarts it if the view is visible, and
 * setVisibility starts it for VISIBLE and clears it for any other value.
 */
package com.zendarel.ta.biz.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import com.zendarel.ta.R;

public class LoadingView extends ImageView {

    private Context context;

	public LoadingView(Context context) {
		super(context);
        this.context = context;
        startLoading();
	}

	public LoadingView(Context context, AttributeSet attrs) {
		super(context, attrs);
        this.context = context;
        startLoading();
	}

	public LoadingView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
        this.context = context;
        startLoading();
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();

		if (this.getVisibility() == VISIBLE) {
            startLoading();
		}
	}

    private void startLoading() {
        Animation anim = AnimationUtils.loadAnimation(this.context, R.anim.animation_loading);
        startAnimation(anim);
    }

	@Override
	public void setVisibility(int visibility) {
		// Because the animation starts before super is called, setting VISIBLE on an already
		// visible view restarts it.
		if (visibility == View.VISIBLE) {
            startLoading();
		} else {
			clearAnimation();
		}

		super.setVisibility(visibility);
	}

}
