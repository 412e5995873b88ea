/*
 * Handles taps on the summary SegmentImageView that fillPaddedImageTable places in the last
 * visible cell; it builds snapshots from the full list, including items past the visible cells,
 * with this view, then opens the photo browser at that cell's index.
 */
package com.zendarel.ta.biz.pojo.imagegrid;

import android.content.Context;
import android.view.View;

import com.zendarel.ta.biz.pojo.profile.ViewSnapshot;
import com.zendarel.ta.biz.widget.SegmentImageView;
import com.zendarel.ta.common.helper.PhotoBrowserLauncher;

import java.util.ArrayList;
import java.util.List;

final class PaddedSegmentClickListener implements View.OnClickListener {
    final ArrayList items;
    final SegmentImageView view;
    final Context context;
    final int index;

    PaddedSegmentClickListener(ArrayList items, SegmentImageView view, Context context, int index) {
        this.items = items;
        this.view = view;
        this.context = context;
        this.index = index;
    }

    @Override
    public void onClick(View v) {
        List<ViewSnapshot> snapshots = ViewSnapshot.createFromViews(items, view);
        PhotoBrowserLauncher.openPhotoBrowser(context, snapshots, index);
    }
}
