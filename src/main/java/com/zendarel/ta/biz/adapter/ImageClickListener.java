/*
 * Opens the photo browser when an image in a segment's multi-image strip is tapped, starting at
 * the tapped image. SegmentListAdapter4 creates a new one on every bind, so it always holds the
 * summary the row currently shows.
 */
package com.zendarel.ta.biz.adapter;

import android.view.View;
import android.widget.AdapterView;

import com.zendarel.ta.biz.pojo.profile.ViewSnapshot;
import com.zendarel.ta.common.helper.PhotoBrowserLauncher;
import com.zendarel.ta.net.model.item.entity.segment.SegmentSummary;

import java.util.List;

class ImageClickListener implements AdapterView.OnItemClickListener {
    final SegmentListAdapter4 adapter;
    final SegmentSummary summary;

    ImageClickListener(final SegmentListAdapter4 adapter, final SegmentSummary summary) {
        this.adapter = adapter;
        this.summary = summary;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Snapshots are built from the same imageURLs list the strip's adapter was filled with, so
        // position indexes both lists alike and the browser opens on the tapped picture.
        List<ViewSnapshot> viewSnapshotList = ViewSnapshot.createFromViews(summary.segment.content.imageURLs, view);
        PhotoBrowserLauncher.openPhotoBrowser(adapter.context, viewSnapshotList, position);
    }
}
