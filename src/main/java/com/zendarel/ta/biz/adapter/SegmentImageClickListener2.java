/*
 * Opens the photo browser for a row's own images when one in its multi-image strip is tapped. It
 * covers the segment's URL list and starts at the tapped index.
 */
package com.zendarel.ta.biz.adapter;

import android.view.View;
import android.widget.AdapterView;

import com.zendarel.ta.biz.pojo.profile.ViewSnapshot;
import com.zendarel.ta.common.helper.PhotoBrowserLauncher;
import com.zendarel.ta.net.model.item.entity.segment.SegmentSummary;

import java.util.List;

class SegmentImageClickListener2 implements AdapterView.OnItemClickListener {
    final SegmentListAdapter3 adapter;
    final SegmentSummary summary;

    SegmentImageClickListener2(SegmentListAdapter3 adapter, SegmentSummary summary) {
        this.adapter = adapter;
        this.summary = summary;
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
        // The URLs come from summary.segment, the outer post, unlike ReferenceImageClickListener,
        // which uses the quoted profile.
        List<ViewSnapshot> imageloc = ViewSnapshot.createFromViews(summary.segment.content.imageURLs, view);
        PhotoBrowserLauncher.openPhotoBrowser(adapter.context, imageloc, i);
    }
}
