/*
 * Opens the photo browser for images of a quoted segment shown inside a row, starting at the
 * tapped image. The quoted profile is captured when getView binds the quote strip.
 */
package com.zendarel.ta.biz.adapter;

import android.view.View;
import android.widget.AdapterView;

import com.zendarel.ta.biz.pojo.profile.ViewSnapshot;
import com.zendarel.ta.common.helper.PhotoBrowserLauncher;
import com.zendarel.ta.net.model.item.entity.segment.SegmentProfile;

import java.util.List;

class ReferenceImageClickListener2 implements AdapterView.OnItemClickListener {
    final SegmentListAdapter4 adapter;
    final SegmentProfile segmentProfile;

    ReferenceImageClickListener2(final SegmentListAdapter4 adapter, final SegmentProfile segmentProfile) {
        this.adapter = adapter;
        this.segmentProfile = segmentProfile;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Uses the quoted profile's imageURLs, the same list handed to the quote strip's adapter.
        // Position therefore points at the tapped picture.
        List<ViewSnapshot> viewSnapshotList = ViewSnapshot.createFromViews(segmentProfile.content.imageURLs, view);
        PhotoBrowserLauncher.openPhotoBrowser(adapter.context, viewSnapshotList, position);
    }
}
