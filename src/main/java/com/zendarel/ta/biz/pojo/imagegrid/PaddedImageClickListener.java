/*
 * Handles taps on ordinary cells of ImageGridHelper.fillPaddedImageTable. On click it turns the
 * whole item list and the captured RoundedImageView into ViewSnapshot entries and asks
 * PhotoBrowserLauncher to open at the stored index, which counts from the first item of the list.
 */
package com.zendarel.ta.biz.pojo.imagegrid;

import android.content.Context;
import android.view.View;

import com.makeramen.roundedimageview.RoundedImageView;
import com.zendarel.ta.biz.pojo.profile.ViewSnapshot;
import com.zendarel.ta.common.helper.PhotoBrowserLauncher;

import java.util.ArrayList;
import java.util.List;

final class PaddedImageClickListener implements View.OnClickListener {
    final ArrayList items;
    final RoundedImageView view;
    final Context context;
    final int index;

    PaddedImageClickListener(ArrayList items, RoundedImageView view, Context context, int index) {
        this.items = items;
        this.view = view;
        this.context = context;
        this.index = index;
    }

    @Override
    public void onClick(View v) {
        final List<ViewSnapshot> snapshots = ViewSnapshot.createFromViews(items, view);
        PhotoBrowserLauncher.openPhotoBrowser(context, snapshots, index);
    }
}
