/*
 * Routes taps on the quoted segment's media strip to the adapter's action listener. It reads the
 * item from the holder's bottomHorizontalList adapter and dispatches on its media-link type,
 * exactly as the main-strip listener does.
 */
package com.zendarel.ta.biz.adapter;

import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;

import com.zendarel.ta.biz.link.MediaLinkable;
import com.zendarel.ta.net.model.item.entity.EntitySimpleProfile;
import com.zendarel.ta.net.model.item.entity.segment.SegmentSummary;
import com.zendarel.ta.net.model.item.webgate.WebLinkDigest;

class ReferenceMediaClickListener2 implements AdapterView.OnItemClickListener {
    final SegmentListAdapter4 adapter;
    final SegmentListAdapter4.ViewHolder holder;
    final SegmentSummary summary;


    ReferenceMediaClickListener2(final SegmentListAdapter4 adapter, final SegmentListAdapter4.ViewHolder holder, final SegmentSummary summary) {
        this.adapter = adapter;
        this.holder = holder;
        this.summary = summary;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The tapped item belongs to the quoted profile, because getView fills
        // bottomHorizontalList from the referenced segment.
        MediaLinkable mediaLinkable = ((SegmentAdapter) holder.views.bottomHorizontalList.getHorizontalAdapter()).getItemAt(position);
        String type = mediaLinkable.getMediaLinkType();
        // The summary passed on is the outer row's, not the quoted one's, so callbacks report the
        // row while describing an item of the quote. Unmatched types do nothing.
        if (TextUtils.equals(type, EntitySimpleProfile.class.getName())) {
            adapter.listener.onEntityClick(view, summary, (EntitySimpleProfile) mediaLinkable);
        } else if (TextUtils.equals(type, WebLinkDigest.class.getName())) {
            adapter.listener.onWebLinkClick(view, summary, (WebLinkDigest) mediaLinkable);
        }
    }
}
