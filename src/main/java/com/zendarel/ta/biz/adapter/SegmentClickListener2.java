/*
 * Handles a tap on the row body by reporting the captured SegmentSummary and its own segment
 * profile through the list adapter's onSegmentClick, using whichever actionListener is set at tap
 * time.
 */
package com.zendarel.ta.biz.adapter;

import android.view.View;

import com.zendarel.ta.net.model.item.entity.segment.SegmentSummary;

class SegmentClickListener2 implements View.OnClickListener {
    final SegmentListAdapter3 adapter;
    final SegmentSummary summary;

    SegmentClickListener2(SegmentListAdapter3 adapter, SegmentSummary summary) {
        this.adapter = adapter;
        this.summary = summary;
    }

    @Override
    public void onClick(View v) {
        adapter.actionListener.onSegmentClick(v, summary, summary.segment);
    }
}
