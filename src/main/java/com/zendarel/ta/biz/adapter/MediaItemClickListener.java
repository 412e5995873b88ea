/*
 * Handles taps in a segment row's media strip. At tap time it looks up the tapped item in the
 * strip's SegmentAdapter and, using the item's media link type name, passes it to the adapter's
 * listener as an entity or a web link.
 */
package com.zendarel.ta.biz.adapter;

import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;

import com.zendarel.ta.biz.link.MediaLinkable;
import com.zendarel.ta.net.model.item.entity.EntitySimpleProfile;
import com.zendarel.ta.net.model.item.webgate.WebLinkDigest;

class MediaItemClickListener implements AdapterView.OnItemClickListener {
	
	final CommonSearchAdapter adapter;
	
	final CommonSearchAdapter.SegmentViewHolder holder;

	MediaItemClickListener(CommonSearchAdapter adapter, CommonSearchAdapter.SegmentViewHolder holder) {
		super();
		this.adapter = adapter;
		this.holder = holder;
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		SegmentAdapter segmentAdapter = (SegmentAdapter) holder.contentHolder.horizontalList.getHorizontalAdapter();
		// Reads through the reused holder at tap time, so the item comes from whichever segment
		// the row shows now.
		MediaLinkable linkedItem = segmentAdapter.getItemAt(position);

		String type = linkedItem.getMediaLinkType();
		// Types other than the entity and web link classes are ignored.
		if (TextUtils.equals(type, EntitySimpleProfile.class.getName())) {
			adapter.listener.onEntityClicked((EntitySimpleProfile) linkedItem);
		} else if (TextUtils.equals(type, WebLinkDigest.class.getName())) {
			adapter.listener.onWebLinkClicked((WebLinkDigest) linkedItem);
		}

	}
}
