/*
 * Forwards a click on the create control of a guide or empty guide row to the adapter's listener
 * as onEntityCreate, passing the segment entity's type, subtype and name. The listener is read at
 * click time, and the click is dropped when none is set.
 */
package com.zendarel.ta.biz.adapter;

import android.view.View;

import com.zendarel.ta.net.model.item.entity.segment.IndexSegmentInfo;

class CreateClickListener implements View.OnClickListener {
	
	final SegmentListAdapter adapter;
	final IndexSegmentInfo info;
	
	CreateClickListener(SegmentListAdapter adapter, IndexSegmentInfo info) {
		this.adapter = adapter;
		this.info = info;
	}

	@Override
	public void onClick(View v) {
		if (adapter.listener != null) {
			adapter.listener.onEntityCreate(v,
					info.segmentSummary.segment.entity.type,
					info.segmentSummary.segment.entity.subType,
					info.segmentSummary.segment.entity.name);
		}
	}
}
