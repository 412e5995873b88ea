/*
 * Forwards a tap on an item in a page's segment list to the pager's segment listener, passing the
 * tapped view, the segmentSummary at that position and that summary's segment.
 */
package com.zendarel.ta.biz.adapter;

import android.view.View;
import android.widget.AdapterView;

class HolderItemClickListener implements AdapterView.OnItemClickListener {
    final EntityPagerAdapter.EntityHolder holder;
    final EntityPagerAdapter adapter;

    HolderItemClickListener(EntityPagerAdapter.EntityHolder holder, EntityPagerAdapter adapter) {
        this.holder = holder;
        this.adapter = adapter;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The listener is read at tap time; when none is set, the tap is ignored.
        if (holder.outer.listener != null) {
            holder.outer.listener.onSegmentClick(view, holder.adapter.getSegment(position).segmentSummary, holder.adapter.getSegment(position).segmentSummary.segment);
        }
    }
}
