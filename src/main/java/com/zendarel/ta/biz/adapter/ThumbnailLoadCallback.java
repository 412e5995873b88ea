package com.zendarel.ta.biz.adapter;

import com.squareup.picasso.Callback;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.imageaware.ImageViewAware;
import com.zendarel.ta.common.display.ImageOptions;

class ThumbnailLoadCallback implements Callback {
    final ThumbnailLayoutListener parent;

    ThumbnailLoadCallback(ThumbnailLayoutListener parent) {
        this.parent = parent;
    }

    @Override
    public void onSuccess() {
    }

    /**
     * onError loads it again through ImageLoader from the photo's item name into the same view.
     * onSuccess does nothing.
     */
    @Override
    public void onError() {
        ImageLoader.getInstance().displayImage(parent.photo.getItemName(), new ImageViewAware(parent.holder.thumbnailView), ImageOptions.getRgbOptions(), null, null);
    }
}
