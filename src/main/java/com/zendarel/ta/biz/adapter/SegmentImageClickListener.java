/*
 * Item-click handler for a segment's image grid. It builds view snapshots from the segment's image
 * URLs and the clicked view, then opens the photo browser with the adapter's context, starting at
 * the clicked position.
 */
package com.zendarel.ta.biz.adapter;

import android.view.View;
import android.widget.AdapterView;

import com.zendarel.ta.biz.pojo.profile.ViewSnapshot;
import com.zendarel.ta.common.helper.PhotoBrowserLauncher;
import com.zendarel.ta.net.model.item.entity.segment.SegmentProfile;

import java.util.List;

class SegmentImageClickListener implements AdapterView.OnItemClickListener {

	final EntityMsgAdapter.SegmentHolder holder;
	final SegmentProfile profile;


	SegmentImageClickListener(EntityMsgAdapter.SegmentHolder holder, SegmentProfile profile) {
		this.holder = holder;
		this.profile = profile;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		List<ViewSnapshot> images = ViewSnapshot.createFromViews(profile.content.imageURLs, view);
		PhotoBrowserLauncher.openPhotoBrowser(holder.adapter.context, images, position);
	}
}
