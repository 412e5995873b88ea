/*
 * Resolves a tap in a row's main media strip. The tapped index is looked up in the strip's
 * SegmentAdapter, and the item's media link type picks onEntityClick or onLinkClick on the list
 * adapter's action listener. Either call also passes the row's SegmentSummary.
 */
package com.zendarel.ta.biz.adapter;

import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;

import com.zendarel.ta.biz.link.MediaLinkable;
import com.zendarel.ta.net.model.item.entity.EntitySimpleProfile;
import com.zendarel.ta.net.model.item.entity.segment.SegmentSummary;
import com.zendarel.ta.net.model.item.webgate.WebLinkDigest;

class MediaLinkClickListener implements AdapterView.OnItemClickListener {
    final SegmentListAdapter3 adapter;
    final SegmentListAdapter3.SegmentViewHolder holder;
    final SegmentSummary summary;

    MediaLinkClickListener(SegmentListAdapter3 adapter, SegmentListAdapter3.SegmentViewHolder holder, SegmentSummary summary) {
        this.adapter = adapter;
        this.holder = holder;
        this.summary = summary;
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
        // The strip adapter is read from the holder at tap time, so it holds the profile that
        // getView last set for this row.
        MediaLinkable mediaLinkItem = ((SegmentAdapter) holder.views.horizontalList.getHorizontalAdapter()).getItemAt(i);
        String type = mediaLinkItem.getMediaLinkType();
        // Type strings are compared with fully qualified class names; any other type produces no
        // callback.
        if (TextUtils.equals(type, EntitySimpleProfile.class.getName())) {
            adapter.actionListener.onEntityClick(view, summary, (EntitySimpleProfile) mediaLinkItem);
        } else if (TextUtils.equals(type, WebLinkDigest.class.getName())) {
            adapter.actionListener.onLinkClick(view, summary, (WebLinkDigest) mediaLinkItem);
        }
    }
}
