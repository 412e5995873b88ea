/*
 * Handles taps in the quoted segment's media strip, the bottom strip of a segment row. It looks up
 * the tapped item in that strip's SegmentAdapter at tap time and passes it to the owner's listener
 * as an entity or a web link, chosen by its media link type name.
 */
package com.zendarel.ta.biz.adapter;

import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;

import com.zendarel.ta.biz.link.MediaLinkable;
import com.zendarel.ta.net.model.item.entity.EntitySimpleProfile;
import com.zendarel.ta.net.model.item.webgate.WebLinkDigest;

class MediaLinkItemClickListener implements AdapterView.OnItemClickListener {
	
	final CommonSearchAdapter owner;
	
	final CommonSearchAdapter.SegmentViewHolder holder;

	MediaLinkItemClickListener(CommonSearchAdapter owner, CommonSearchAdapter.SegmentViewHolder holder) {
		super();
		this.owner = owner;
		this.holder = holder;
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		SegmentAdapter segmentAdapter = (SegmentAdapter) holder.contentHolder.bottomHorizontalList.getHorizontalAdapter();
		MediaLinkable linkedItem = segmentAdapter.getItemAt(position);

		String type = linkedItem.getMediaLinkType();
		// Any other media link type does nothing.
		if (TextUtils.equals(type, EntitySimpleProfile.class.getName())) {
			owner.listener.onEntityClicked((EntitySimpleProfile) linkedItem);
		} else if (TextUtils.equals(type, WebLinkDigest.class.getName())) {
			owner.listener.onWebLinkClicked((WebLinkDigest) linkedItem);
		}
	}
}
