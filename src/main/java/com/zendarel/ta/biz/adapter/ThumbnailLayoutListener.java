/*
 * Loads a grid thumbnail that had no size when bound. It waits for the next global layout, then
 * loads the MediaStore URI through Picasso at the cell's measured size. ThumbnailLoadCallback
 * handles a failed load.
 */
package com.zendarel.ta.biz.adapter;

import android.net.Uri;
import android.view.ViewTreeObserver;

import com.squareup.picasso.Picasso;
import com.zendarel.ta.R;
import com.zendarel.ta.biz.pojo.profile.ProfileItem;
import com.zendarel.ta.common.display.ImageTransforms;

class ThumbnailLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {
    final PhotoGridAdapter adapter;
    final PhotoGridAdapter.PhotoViewHolder holder;
    final Uri uri;
    final ProfileItem photo;

    ThumbnailLayoutListener(PhotoGridAdapter adapter, PhotoGridAdapter.PhotoViewHolder holder, Uri uri, ProfileItem photo) {
        this.adapter = adapter;
        this.holder = holder;
        this.uri = uri;
        this.photo = photo;
    }

    @Override
    public void onGlobalLayout() {
        // Removed first so the load runs only once; otherwise every later layout pass would start
        // it again.
        holder.thumbnailView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
        Picasso.with(adapter.context).load(uri).placeholder(R.color.light_gray_bg_color).error(R.drawable.default_loading).resize(holder.thumbnailView.getWidth(), holder.thumbnailView.getHeight()).centerCrop().transform(ImageTransforms.createSquare(photo.getItemNote())).into(holder.thumbnailView, new ThumbnailLoadCallback(this));
    }
}
