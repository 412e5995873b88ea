/*
 * Opens the photo browser when an ordinary cell of ImageGridHelper.fillImageTable is tapped: it
 * builds view snapshots from the full item list and the captured image view, then passes them with
 * this cell's index to PhotoBrowserLauncher, so the browser starts at the tapped image.
 */
package com.zendarel.ta.biz.pojo.imagegrid;

import android.content.Context;
import android.view.View;

import com.makeramen.roundedimageview.RoundedImageView;
import com.zendarel.ta.biz.pojo.profile.ViewSnapshot;
import com.zendarel.ta.common.helper.PhotoBrowserLauncher;

import java.util.ArrayList;
import java.util.List;

final class ImageClickListener implements View.OnClickListener {
    final ArrayList items;
    final RoundedImageView imageView;
    final Context context;
    final int index;

    ImageClickListener(ArrayList items, RoundedImageView imageView, Context context, int index) {
        this.items = items;
        this.imageView = imageView;
        this.context = context;
        this.index = index;
    }

    @Override
    public void onClick(View v) {
        List<ViewSnapshot> snapshots = ViewSnapshot.createFromViews(items, imageView);
        PhotoBrowserLauncher.openPhotoBrowser(context, snapshots, index);
    }
}
