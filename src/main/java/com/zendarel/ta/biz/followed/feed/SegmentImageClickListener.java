/*
 * Opens the photo browser when an image of a segment is tapped. Snapshots are built from the
 * segment's image URLs and the tapped view, and the tapped position becomes the browser's starting
 * index.
 */
package com.zendarel.ta.biz.followed.feed;

import android.view.View;
import android.widget.AdapterView;

import com.zendarel.ta.biz.pojo.profile.ViewSnapshot;
import com.zendarel.ta.common.helper.PhotoBrowserLauncher;
import com.zendarel.ta.net.model.item.entity.segment.SegmentProfile;

import java.util.List;

class SegmentImageClickListener implements AdapterView.OnItemClickListener {

    final SegmentDetailFragment fragment;
    final SegmentProfile profile;

    SegmentImageClickListener(SegmentDetailFragment fragment, SegmentProfile profile) {
        this.fragment = fragment;
        this.profile = profile;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The position is passed on unchanged, so it is taken to index imageURLs in the same order
        // the grid shows them.
        List<ViewSnapshot> views = ViewSnapshot.createFromViews(profile.content.imageURLs, view);
        PhotoBrowserLauncher.openPhotoBrowser(fragment.getActivity(), views, position);
    }
}
