/*
 * Routes taps on a segment's main media strip to the adapter's action listener. At tap time it
 * reads the item from the holder's horizontalList adapter and compares its media-link type with
 * class names. It then calls the entity or web-link callback with the row's summary.
 */
package com.zendarel.ta.biz.adapter;

import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;

import com.zendarel.ta.biz.link.MediaLinkable;
import com.zendarel.ta.net.model.item.entity.EntitySimpleProfile;
import com.zendarel.ta.net.model.item.entity.segment.SegmentSummary;
import com.zendarel.ta.net.model.item.webgate.WebLinkDigest;

class MediaLinkClickListener2 implements AdapterView.OnItemClickListener {
    final SegmentListAdapter4 adapter;
    final SegmentListAdapter4.ViewHolder holder;
    final SegmentSummary summary;

    MediaLinkClickListener2(final SegmentListAdapter4 adapter, final SegmentListAdapter4.ViewHolder holder, final SegmentSummary summary) {
        this.adapter = adapter;
        this.holder = holder;
        this.summary = summary;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The item is read from the strip's current adapter rather than captured. This stays
        // consistent because getView resets both the adapter's profile and this listener on every
        // bind.
        MediaLinkable mediaLinkable = ((SegmentAdapter) holder.views.horizontalList.getHorizontalAdapter()).getItemAt(position);
        String type = mediaLinkable.getMediaLinkType();
        // Type strings are compared with fully qualified class names. Any other type matches
        // neither branch and the tap is ignored.
        if (TextUtils.equals(type, EntitySimpleProfile.class.getName())) {
            adapter.listener.onEntityClick(view, summary, (EntitySimpleProfile) mediaLinkable);
        } else if (TextUtils.equals(type, WebLinkDigest.class.getName())) {
            adapter.listener.onWebLinkClick(view, summary, (WebLinkDigest) mediaLinkable);
        }
    }
}
