/*
 * Opens the photo browser on an image tapped in the quoted segment's image list. Snapshots are
 * built from quoteSegment.content.imageURLs and the tapped row view. The clicked position is the
 * start index into that list.
 */
package com.zendarel.ta.biz.entity.editor;

import android.view.View;
import android.widget.AdapterView;

import com.zendarel.ta.biz.pojo.profile.ViewSnapshot;
import com.zendarel.ta.common.helper.PhotoBrowserLauncher;

import java.util.List;

/**
 * 点击图片列表项
 */
class MediaItemClickListener implements AdapterView.OnItemClickListener
{
    final PublishSegmentFragment owner;

    MediaItemClickListener(PublishSegmentFragment owner)
    {
        this.owner = owner;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
            long id)
    {
        List<ViewSnapshot> snapshots = ViewSnapshot.createFromViews(owner.quoteSegment.content.imageURLs, view);
        PhotoBrowserLauncher.openPhotoBrowser(owner.getActivity(), snapshots,
                position);
    }
}
