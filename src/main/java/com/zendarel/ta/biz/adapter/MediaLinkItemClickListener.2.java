/*
 * Handles a tap on a row of a segment's inner list in a CommonSearchAdapter, looking the item up
 * through that segment's SegmentAdapter. The item's media-link type string is compared with the
 * class names of EntitySimpleProfile and WebLinkDigest. That comparison picks which callback on
 * the search adapter's listener receives the cast item, and any other type is ignored.
 */
package com.zendarel.ta.biz.adapter;

import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;

import com.zendarel.ta.biz.link.MediaLinkable;
import com.zendarel.ta.net.model.item.entity.EntitySimpleProfile;
import com.zendarel.ta.net.model.item.webgate.WebLinkDigest;

class MediaLinkItemClickListener implements AdapterView.OnItemClickListener {
	
	final CommonSearchAdapter holder;
	final CommonSearchAdapter.SegmentViewHolder owner;
	
	MediaLinkItemClickListener(CommonSearchAdapter holder,
			CommonSearchAdapter.SegmentViewHolder owner) {
		this.holder = holder;
		this.owner = owner;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		MediaLinkable linkable = ((SegmentAdapter) owner.contentHolder.listView.getAdapter())
				.getItemAt(position);
    	String type = linkable.getMediaLinkType();
    	if(TextUtils.equals(type, EntitySimpleProfile.class.getName())) {
    		holder.listener.onEntitySelected((EntitySimpleProfile) linkable);
    	} else if(TextUtils.equals(type, WebLinkDigest.class.getName())) {
    		holder.listener.onWebLinkSelected((WebLinkDigest) linkable);
    	}
    }

}
