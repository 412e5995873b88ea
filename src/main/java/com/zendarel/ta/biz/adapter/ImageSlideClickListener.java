/*
 * Handles taps in a segment's multi-image strip by opening SlideImageFragment through
 * ActivityLauncher, with the segment's image URLs and the tapped index in a Bundle. The segment is
 * captured when the row is bound, so a new listener is made on every bind.
 */
package com.zendarel.ta.biz.adapter;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.zendarel.ta.biz.segment.SlideImageFragment;
import com.zendarel.ta.lib.util.ActivityLauncher;
import com.zendarel.ta.net.model.item.entity.segment.SegmentProfile;

class ImageSlideClickListener implements AdapterView.OnItemClickListener {
	
	final CommonSearchAdapter adapter;
	
	final SegmentProfile segment;
	
	ImageSlideClickListener(CommonSearchAdapter adapter, SegmentProfile segment) {
		this.adapter = adapter;
		this.segment = segment;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Bundle args = new Bundle();
		args.putStringArrayList("slide_images", segment.content.imageURLs);
		// The strip holds the same URL list in order, so this index is the tapped image.
		args.putInt("slide_position", position);

		ActivityLauncher.open(adapter.context, SlideImageFragment.class.getName(), args, false);
	}
}
