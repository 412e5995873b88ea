package com.zendarel.ta.biz.adapter;

import android.net.Uri;
import android.view.ViewTreeObserver;

import com.d.a.x;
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
        // The listener is removed first so the load runs only once, because global layout fires on
        // every layout pass. The view's width and height are known by now.
        holder.thumbnailView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
        x.a(adapter.context).a(uri).a(R.color.light_gray_bg_color).b(R.drawable.default_loading).a(holder.thumbnailView.getWidth(), holder.thumbnailView.getHeight()).b().a(ImageTransforms.createSquare(photo.getItemNote())).a(holder.thumbnailView, new ThumbnailLoadCallback(this));
    }
}
