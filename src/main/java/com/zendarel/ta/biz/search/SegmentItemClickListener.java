/*
 * Handles row taps in SegmentSearchFragment's list by turning the list position into an adapter
 * index and opening the segment detail screen for that segment.
 */
package com.zendarel.ta.biz.search;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.zendarel.ta.biz.adapter.SegmentListAdapter2;
import com.zendarel.ta.biz.followed.feed.SegmentDetailFragment;
import com.zendarel.ta.lib.util.ActivityLauncher;
import com.zendarel.ta.net.model.item.entity.segment.SegmentProfile;

class SegmentItemClickListener implements AdapterView.OnItemClickListener {

	final SegmentSearchFragment owner;

    SegmentItemClickListener(SegmentSearchFragment c) {
		owner = c;
	}

	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {

		int pos = position;

		// 去掉列表头部视图占用的位置
		if (pos >= owner.listView.getHeaderViewsCount()) {
			pos = pos - owner.listView.getHeaderViewsCount();
		} else {
			return;
		}
		SegmentProfile segment = ( (SegmentListAdapter2) owner.getAdapter() ).getProfile(pos);
		Bundle arg = new Bundle();
		arg.putLong("eid", segment.entity.eid);
		arg.putParcelable("segment_profile", segment);
		arg.putBoolean("seg_from_out", true);
		ActivityLauncher.open(owner.getActivity(), SegmentDetailFragment.class.getName(), arg);
		
	}
}
