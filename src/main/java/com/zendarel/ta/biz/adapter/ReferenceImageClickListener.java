/*
 * Opens the photo browser when an image in a quoted segment's horizontal strip is tapped. It
 * covers that segment's image URLs and starts at the tapped index.
 */
package com.zendarel.ta.biz.adapter;

import android.view.View;
import android.widget.AdapterView;

import com.zendarel.ta.biz.pojo.profile.ViewSnapshot;
import com.zendarel.ta.common.helper.PhotoBrowserLauncher;
import com.zendarel.ta.net.model.item.entity.segment.SegmentProfile;

import java.util.List;

class ReferenceImageClickListener implements AdapterView.OnItemClickListener {


    final SegmentListAdapter3 adapter;
    final SegmentProfile profile;

    ReferenceImageClickListener(SegmentListAdapter3 adapter, SegmentProfile profile) {
        this.adapter = adapter;
        this.profile = profile;
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
        // The snapshot list is built from the quoted profile's URLs and the tapped view; i, the
        // tapped index, picks the starting photo.
        List<ViewSnapshot> imageloc = ViewSnapshot.createFromViews(profile.content.imageURLs, view);
        PhotoBrowserLauncher.openPhotoBrowser(adapter.context, imageloc, i);
    }
}
