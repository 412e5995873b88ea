/*
 * Forwards a tap on a segment row to the adapter's listener with the segment captured when the row
 * was bound.
 */
package com.zendarel.ta.biz.adapter;

import android.view.View;

import com.zendarel.ta.net.model.item.entity.segment.SegmentProfile;

class SegmentClickListener implements View.OnClickListener {
	
	final CommonSearchAdapter adapter;
	
	final SegmentProfile segment;

	SegmentClickListener(CommonSearchAdapter adapter, SegmentProfile segment) {
		this.adapter = adapter;
		this.segment = segment;
	}
	
	@Override
	public void onClick(View v) {
		adapter.listener.onSegmentClicked(segment);
	}
}
