/*
 * Reports a tap on a whole row as onReferenceClick, carrying the row's own segment. The adapter
 * sets a new instance on every bind.
 */
package com.zendarel.ta.biz.adapter;

import android.view.View;

import com.zendarel.ta.net.model.item.entity.segment.SegmentSummary;

class SegmentClickListener3 implements View.OnClickListener {
    final SegmentListAdapter4 adapter;
    final SegmentSummary summary;

    SegmentClickListener3(final SegmentListAdapter4 adapter, final SegmentSummary summary) {
        this.adapter = adapter;
        this.summary = summary;
    }

    @Override
    public void onClick(View v) {
        // The same callback serves the quote box, where the adapter passes the quoted segment
        // instead.
        adapter.listener.onReferenceClick(v, summary, summary.segment);
    }
}
