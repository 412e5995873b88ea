/*
 * Shows a paged guide built from drawable ids in the intent and reports RESULT_OK when the user
 * leaves it. The adapter also gets video ids when any are given. A left swipe on the last image
 * page closes the screen the same way back does.
 */
package com.zendarel.ta.biz.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;

import com.zendarel.ta.R;
import com.zendarel.ta.biz.adapter.SplashPagerAdapter;
import com.zendarel.ta.biz.widget.pageindicator.CirclePageIndicator;
import com.zendarel.ta.biz.widget.pageindicator.PageIndicator;
import com.zendarel.ta.lib.log.Logger;

public class SlideActivity extends BaseActivity implements View.OnTouchListener {

	SplashPagerAdapter adapter;
	int[] imageIds, videoIds;
	ViewPager pager;
	PageIndicator indicator;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_splash_layout);
		Intent intent = getIntent();
		setIntent(intent);
		imageIds = intent.getIntArrayExtra("images");
		videoIds = intent.getIntArrayExtra("videos");

		// A null or empty videos extra selects the image-only adapter.
		if (videoIds != null && videoIds.length > 0) {
			adapter = new SplashPagerAdapter(this, videoIds, imageIds);
		} else {
			adapter = new SplashPagerAdapter(this, imageIds);
		}

		adapter.setClickToBack(false);
		pager = (ViewPager) findViewById(R.id.pager);
		pager.setAdapter(adapter);
		pager.setOnTouchListener(this);

		indicator = (CirclePageIndicator) findViewById(R.id.indicator);
		indicator.setViewPager(pager);
		indicator.setCurrentItem(0);
	}

	@Override
	boolean needsLogin() {
		return false;
	}

	int touchStartX = 0;

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		Logger.debug("Action: %s", event.getAction());
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			touchStartX = (int) event.getX();
			break;
		case MotionEvent.ACTION_MOVE:
			// A leftward drag of more than 100 pixels on the last image page closes the screen;
			// for example, a touch-down at x=500 and a move to x=380 gives 120. Returning false
			// lets the pager still handle the touch.
			if (touchStartX - event.getX() > 100
					&& ((ViewPager) v).getCurrentItem() == imageIds.length - 1) {
				// swipe left
				onBackPressed();
			}
			break;
		}
		return false;
	}

	@Override
	public void onBackPressed() {
		// The result is set before finishing so it reaches the caller, and the transition override
		// follows the finish started by super.onBackPressed.
		setResult(RESULT_OK);
		super.onBackPressed();
		overridePendingTransition(R.anim.close_slide_in, R.anim.push_left_out);
	}
}
