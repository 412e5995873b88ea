/*
 * Forwards a click on a guide row's cancel control to the adapter's listener as onEntityCancel,
 * passing the type, subtype and name of the segment's entity. The listener is read at click time,
 * and the click is dropped when none is set.
 */
package com.zendarel.ta.biz.adapter;

import android.view.View;

import com.zendarel.ta.net.model.item.entity.segment.IndexSegmentInfo;

class CancelClickListener implements View.OnClickListener {
	
	final SegmentListAdapter adapter;
	final IndexSegmentInfo info;
	
	CancelClickListener(SegmentListAdapter adapter, IndexSegmentInfo info) {
		this.adapter = adapter;
		this.info = info;
	}

	@Override
	public void onClick(View v) {
		if (adapter.listener != null) {
			adapter.listener.onEntityCancel(v,
					info.segmentSummary.segment.entity.type,
					info.segmentSummary.segment.entity.subType,
					info.segmentSummary.segment.entity.name);
		}
	}
}
