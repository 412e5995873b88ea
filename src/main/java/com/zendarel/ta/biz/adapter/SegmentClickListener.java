/*
 * On click, passes the segment entity's type, sub type and name, taken from the IndexSegmentInfo
 * captured at construction, to the adapter's listener, and does nothing while that listener is
 * null.
 */
package com.zendarel.ta.biz.adapter;

import android.view.View;

import com.zendarel.ta.net.model.item.entity.segment.IndexSegmentInfo;

class SegmentClickListener implements View.OnClickListener {
    final SegmentListAdapter adapter;
    final IndexSegmentInfo segmentInfo;

    SegmentClickListener(SegmentListAdapter adapter, IndexSegmentInfo info) {
        this.adapter = adapter;
        this.segmentInfo = info;
    }

    @Override
    public void onClick(View view) {
        if (adapter.listener != null) {
            adapter.listener.onSegmentClick(view, segmentInfo.segmentSummary.segment.entity.type, segmentInfo.segmentSummary.segment.entity.subType, segmentInfo.segmentSummary.segment.entity.name);
        }
    }
}
