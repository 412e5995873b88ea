/*
 * Opens the photo browser for an image tapped in a LikeHolder row, building view snapshots from
 * the captured profile's image URLs and the tapped view, and starting at the tapped position using
 * the adapter's context.
 */
package com.zendarel.ta.biz.adapter;

import android.view.View;
import android.widget.AdapterView;

import com.zendarel.ta.common.helper.PhotoBrowserLauncher;
import com.zendarel.ta.biz.pojo.profile.ViewSnapshot;
import com.zendarel.ta.net.model.item.entity.segment.SegmentProfile;

import java.util.List;
import com.zendarel.ta.biz.adapter.EntityMsgAdapter.LikeHolder;

class UserImageItemClickListener implements AdapterView.OnItemClickListener {
    final LikeHolder holder;


    /**
     * Final, so the list keeps this profile's images until a new listener is set.
     */
    final SegmentProfile profile;


    UserImageItemClickListener(LikeHolder holder, SegmentProfile profile) {
        this.holder = holder;
        this.profile = profile;
    }


    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        List<ViewSnapshot> imageSnapshots = ViewSnapshot.createFromViews(profile.content.imageURLs, view);
        PhotoBrowserLauncher.openPhotoBrowser(holder.adapter.context, imageSnapshots, position);
    }
}
