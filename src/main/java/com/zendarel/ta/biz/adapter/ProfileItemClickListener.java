/*
 * Routes taps on the horizontal strip of a HiddenFoundHolder row by item type. It looks up the
 * tapped item in the strip's SegmentAdapter, compares its media-link type against class names, and
 * sends entities to the entity-click listener and web links to the link-click listener; other
 * types are ignored.
 */
package com.zendarel.ta.biz.adapter;

import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;

import com.zendarel.ta.biz.link.MediaLinkable;
import com.zendarel.ta.net.model.item.entity.EntitySimpleProfile;
import com.zendarel.ta.net.model.item.webgate.WebLinkDigest;
import com.zendarel.ta.biz.adapter.EntityMsgAdapter.HiddenFoundHolder;

class ProfileItemClickListener implements AdapterView.OnItemClickListener {
    final HiddenFoundHolder holder;


    ProfileItemClickListener(HiddenFoundHolder holder) {
        this.holder = holder;
    }


    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The strip's adapter must be a SegmentAdapter, or the cast throws ClassCastException.
        SegmentAdapter adapter = (SegmentAdapter) holder.contentHolder.horizontalList.getHorizontalAdapter();
        MediaLinkable item = adapter.getItemAt(position);
        String itemClassName = item.getMediaLinkType();

        // TextUtils.equals treats two nulls as equal and one null as unequal, so a null type
        // matches neither branch.
        if (TextUtils.equals(itemClassName, EntitySimpleProfile.class.getName())) {
            // 点击主体
            if (holder.adapter.entityClickListener != null) {
                holder.adapter.entityClickListener.onEntityClick(view, holder.position, (EntitySimpleProfile) item);
            }
        } else if (TextUtils.equals(itemClassName, WebLinkDigest.class.getName())) {
            // 点击链接
            if (holder.adapter.linkClickListener != null) {
                // Passes the row's linkView rather than the tapped item view.
                holder.adapter.linkClickListener.onLinkClick(holder.contentHolder.linkView, holder.position,
                                                             (WebLinkDigest) item);
            }
        }
    }
}
