package com.zendarel.ta.biz.adapter;

import com.squareup.picasso.Callback;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.imageaware.ImageViewAware;
import com.zendarel.ta.biz.pojo.profile.ProfileItem;
import com.zendarel.ta.common.display.ImageOptions;

/**
 * Used when the view already had a size. onError reloads from the photo's item name through
 * ImageLoader with RGB options into the same view. onSuccess is empty.
 */
class OriginalLoadCallback implements Callback {
    final PhotoGridAdapter adapter;
    final ProfileItem photo;
    final PhotoGridAdapter.PhotoViewHolder holder;

    OriginalLoadCallback(PhotoGridAdapter adapter, ProfileItem photo, PhotoGridAdapter.PhotoViewHolder holder) {
        this.adapter = adapter;
        this.photo = photo;
        this.holder = holder;
    }

    @Override
    public void onSuccess() {
    }

    @Override
    public void onError() {
        ImageLoader.getInstance().displayImage(photo.getItemName(), new ImageViewAware(holder.thumbnailView), ImageOptions.getRgbOptions(), null, null);
    }
}
