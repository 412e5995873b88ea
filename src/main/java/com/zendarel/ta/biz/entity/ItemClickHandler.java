package com.zendarel.ta.biz.entity;

import android.view.View;
import android.widget.AdapterView;

import com.zendarel.ta.net.model.item.entity.segment.IndexSegmentInfo;

/**
 * A tap on a segment in the shaken entity's strip opens that segment.
 */
class ItemClickHandler implements AdapterView.OnItemClickListener {
    final ShakeEntityFragment fragment;

    ItemClickHandler(ShakeEntityFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        IndexSegmentInfo info = fragment.segmentAdapter.getSegment(position);
        fragment.onSegmentClick(view, info.segmentSummary, info.segmentSummary.segment);
    }
}
