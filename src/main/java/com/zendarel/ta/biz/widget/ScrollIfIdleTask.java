/*
 * When run, calls target.smoothScrollBy with scrollDistance and 500, but only if source is not
 * flagged as scrolling at that moment.
 */
package com.zendarel.ta.biz.widget;

class ScrollIfIdleTask implements Runnable {
	ScrollIfIdleTask(ScaleListView view1, ScaleListView view2, int direction) {
		source = view1;
		target = view2;
		scrollDistance = direction;
	}

	public void run() {
		if (!source.scrolling) {
			target.smoothScrollBy(scrollDistance, 500);
		}
	}

	final ScaleListView source;
	final ScaleListView target;
	final int scrollDistance;
}
